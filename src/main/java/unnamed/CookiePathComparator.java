/*
 * Orders cookies so that one whose path lies under another's comes first, e.g. "/a/b/" before
 * "/a/"; equal or unrelated paths compare as 0.
 */
package unnamed;

import java.util.Comparator;

import org.apache.commons.httpclient.Cookie;

/**
 * Comparator ordering cookies by path, more specific paths first.
 */
public final class CookiePathComparator implements Comparator {

    /**
     * A null path becomes "/" and a trailing slash is added, so "/a" equals "/a/" and "/ab" is not
     * taken as under "/a".
     */
    private static String normalizePath(final Cookie cookie) {
        String path = cookie.getPath();
        if (path == null) {
            path = "/";
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int compare(Object o1, Object o2) {
        Cookie c1 = (Cookie) o1;
        Cookie c2 = (Cookie) o2;
        String path1 = normalizePath(c1);
        String path2 = normalizePath(c2);
        if (path1.equals(path2)) {
            return 0;
        } else if (path1.startsWith(path2)) {
            return -1;
        } else if (path2.startsWith(path1)) {
            return 1;
        } else {
            return 0;
        }
	}

}

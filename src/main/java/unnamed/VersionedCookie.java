package unnamed;

import org.apache.commons.httpclient.Header;

/**
 * This interface represents a <code>cookie</code> that carries a version
 * and a version header.
 */
public interface VersionedCookie {
    /**
     * Gets the version header of this cookie.
     *
     * @return the cookie version header
     */
    Header getVersionHeader();
    
    /**
     * Gets the version of this cookie. 
     *
     * @return the version
     */
    int getVersion();
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.junit.Test;

public class DefaultCookieSpecTest {

	@Test
	public void ignoresCookiesAndSortsByLongestPath() throws Exception {
		CookieSpec spec = new DefaultCookieSpec();
		Cookie root = new Cookie("example.com", "a", "1", "/", null, false);
		Cookie deep = new Cookie("example.com", "b", "2", "/a/b", null, false);
		Cookie mid = new Cookie("example.com", "c", "3", "/a/", null, false);
		Cookie[] cookies = { root, deep, mid };

		assertEquals(0, spec.parse("example.com", 80, "/", false, "a=1; path=/").length);
		assertEquals(0, spec.parse("example.com", 80, "/", false, new Header("Set-Cookie", "a=1")).length);
		assertEquals(0, spec.match("example.com", 80, "/a/b", false, cookies).length);
		assertFalse(spec.match("example.com", 80, "/", false, root));
		assertFalse(spec.domainMatch("example.com", "example.com"));
		assertFalse(spec.pathMatch("/a/b", "/a"));
		assertNull(spec.formatCookie(root));
		assertNull(spec.formatCookies(cookies));
		assertNull(spec.formatCookieHeader(root));
		assertNull(spec.formatCookieHeader(cookies));

		Arrays.sort(cookies, new CookiePathComparator());
		assertArrayEquals(new Cookie[] { deep, mid, root }, cookies);
	}
}

package unnamed;

import java.util.Collection;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookieSpec;

/**
* <p>
* "Stub" implementation of CookieSpec interface that does nothing.
*/
public class DefaultCookieSpec implements CookieSpec {

	/**
	 * @param host host where cookie was received from
	 * @param port port where cookie was received from
	 * @param path the URI path
	 * @param secure indicates secure access
	 * @param cookies an array of <tt>Cookie</tt>s
	 * @return an empty array
	 */
	@Override
	public Cookie[] match(
		String host,
		int port,
		String path,
		boolean secure,
		Cookie[] cookies) {
		// A new empty array every call, so callers can loop over the result without a null check.
		return new Cookie[0];
	}

	/**
	 * @param cookie <tt>Cookie</tt> to be formatted as string
	 * @return <code>null</code>
	 */
	@Override
	public String formatCookie(Cookie cookie) {
		// Callers must handle null here; no header text is ever produced for a cookie.
		return null;
	}

	/**
	 * @param cookies the <tt>Cookie</tt>s to be formatted
	 * @return <code>null</code>
	 */
	@Override
	public String formatCookies(Cookie[] cookies) {
		// Null whatever the array holds, including an empty or null array.
		return null;
	}

	/**
	 * @param host host where cookie was received from
	 * @param port port where cookie was received from
	 * @param path the URI path
	 * @param secure indicates secure access
	 * @param header containing one or more cookies
	 * @return an empty array
	 */
	@Override
	public Cookie[] parse(
		String host,
		int port,
		String path,
		boolean secure,
		Header header) {
		// The header is never read; no cookie is ever created from it.
		return new Cookie[0];
	}

	/**
	 * @param host host where cookie was received from
	 * @param port port where cookie was received from
	 * @param path the URI path
	 * @param secure indicates secure access
	 * @param cookie in string rep format
	 * @return an empty array
	 */
	@Override
	public Cookie[] parse(
        String host,
        int port,
        String path,
        boolean secure,
        String cookie) {
		// The cookie text is never read, so malformed input cannot fail here.
		return new Cookie[0];
	}

	/**
	 * Does nothing.
	 * 
	 * @param host the host from which the {@link Cookie} was received
	 * @param port the port from which the {@link Cookie} was received
	 * @param path the path from which the {@link Cookie} was received
	 * @param secure <tt>true</tt> when the {@link Cookie} was received 
	 * using a secure connection
	 * @param cookie The cookie to validate
	 */
	@Override
	public void validate(
		String host,
		int port,
		String path,
		boolean secure,
		Cookie cookie) {
	}

	/**
	 * @param host the host
	 * @param port the port
	 * @param path the value to match
	 * @param secure the secure flag
	 * @param cookie the cookie to match
	 * @return <tt>false</tt>
	 */
	@Override
	public boolean match(
		String host,
		int port,
		String path,
		boolean secure,
		Cookie cookie) {
		// No cookie ever matches, whatever host, port, path or secure flag is given.
		return false;
	}

	/**
	 * Does nothing.
	 * 
	 * @param dateformats collection of date formats
	 */
	@Override
	public void setValidDateFormats(Collection dateformats) {
	}

	/**
	 * @return <code>null</code>
	 */
	@Override
	public Collection getValidDateFormats() {
		// Formats given to setValidDateFormats are not kept.
		return null;
	}

	/**
	 * Does nothing.
	 * 
	 * @param attribute the cookie attribute from the Set-Cookie
	 * @param cookie the {@link Cookie} to be updated
	 */
	@Override
	public void parseAttribute(NameValuePair attribute, Cookie cookie) {
	}

	/**
	 * @param host the host
	 * @param domain the domain
	 * @return <tt>false</tt>
	 */
	@Override
	public boolean domainMatch(String host, String domain) {
		// No host ever matches a domain.
		return false;
	}

	/**
	 * @param path the path
	 * @param topmostPath the topmost path
	 * @return <tt>false</tt>
	 */
	@Override
	public boolean pathMatch(String path, String topmostPath) {
		// No path ever matches, not even an equal one.
		return false;
	}

	/**
	 * @param cookie the cookie to be formatted as a header
	 * @return <code>null</code>
	 */
	@Override
	public Header formatCookieHeader(Cookie cookie) {
		// Like formatCookie, no Cookie header is ever produced.
		return null;
	}

	/**
	 * @param cookies the cookies to be formatted as a header
	 * @return <code>null</code>
	 */
	@Override
	public Header formatCookieHeader(Cookie[] cookies) {
		// Like formatCookies, null whatever the array holds.
		return null;
	}

}

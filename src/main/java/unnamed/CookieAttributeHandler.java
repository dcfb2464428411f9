package unnamed;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.cookie.CookieOrigin;

/**
 * This interface represents a handler that parses, validates and matches
 * a particular cookie attribute.
 */
public interface CookieAttributeHandler {
	
	/**
	 * Parse the given cookie attribute value and update the corresponding
	 * <tt>Cookie</tt> property.
	 *
	 * @param cookie <tt>Cookie</tt> to be updated
	 * @param value cookie attribute value
	 */
	void parse(Cookie cookie, final String value);

	/**
	 * Performs cookie validation for the given attribute value.
	 *
	 * @param cookie The cookie to validate
	 * @param origin Cookie origin
	 * @throws CookieValidationException if cookie validation fails for this
	 * attribute
	 */
	void validate(Cookie cookie, final CookieOrigin origin) 
		throws CookieValidationException;

	/**
	 * Matches the cookie attribute against the given origin.
	 *
	 * @param cookie The cookie to match
	 * @param origin Cookie origin
	 * @return <tt>true</tt> if the match is successful; <tt>false</tt> 
	 *     otherwise
	 */
	boolean match(Cookie cookie, final CookieOrigin origin);

}

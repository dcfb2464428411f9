/*
 * Gives subclasses static helpers that read JSON fields as a date, a long or a boolean, treating
 * empty values as absent. Both constructors do nothing.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base of the objects parsed from a Weibo API response, with helpers that read optional
 * fields leniently.
 */
public class WeiboResponse {

	public WeiboResponse() {
	}

	public WeiboResponse(HttpResponse res) {
	}

	/**
	 * Parses a date in the given format. An empty or missing text gives null.
	 */
	protected static Date parseDate(String str, String format) throws ShareException {
		if (str == null || "".equals(str)) {
			return null;
		}
		try {
			// A new formatter each call with the English locale, so English day and month names
			// parse whatever the device locale is.
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(str);
		} catch (ParseException pe) {
			// The message includes the text that failed to parse.
			throw new ShareException("Unexpected format(" + str + ") returned from server.", pe);
		}
	}

	/**
	 * The field as a long, or -1 when it is missing, empty or "null".
	 */
	protected static long getLong(String key, JSONObject json) {
		String str = json.optString(key);
		if (str == null || "".equals(str) || "null".equals(str)) {
			return -1;
		}
		// "42" gives 42 and "null" gives -1; non-numeric text throws NumberFormatException, which
		// is not caught here.
		return Long.parseLong(str);
	}

	/**
	 * The field as a boolean, or false when it is missing, empty or "null".
	 */
	protected static boolean getBoolean(String key, JSONObject json) {
		String str = json.optString(key);
		if (str == null || "".equals(str) || "null".equals(str)) {
			return false;
		}
		// True only for "true" in any letter case, so "1" or "yes" gives false.
		return Boolean.valueOf(str);
	}
}

/*
 * Reads a user's id and screen name as required fields, and the name, verified flag and creation
 * date leniently. A missing required field becomes a ShareException carrying the whole JSON.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user who posted a status, parsed from its "user" object.
 */
public class User extends WeiboResponse implements Serializable {
	private long id;
	private String screenName;
	private String name;
	private boolean verified;
	private Date createdAt;

	public User(JSONObject json) throws ShareException {
		super();
		try {
			id = json.getLong("id");
			screenName = json.getString("screen_name");
			// A missing name gives an empty string instead of an error.
			name = json.optString("name");
			// A missing, empty or "null" value gives false; only text Boolean.valueOf reads as
			// true gives true.
			verified = getBoolean("verified", json);
			// A missing date gives null, but text in any other format throws ShareException.
			createdAt = parseDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
		} catch (JSONException jsone) {
			throw new ShareException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}

	public String toString() {
		return "User [id=" + id + ", screenName=" + screenName + ", name=" + name
				+ ", verified=" + verified + ", createdAt=" + createdAt + "]";
	}
}

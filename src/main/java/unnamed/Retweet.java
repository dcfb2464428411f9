/*
 * Reads a retweet's id and text as required fields and its creation date as optional. A missing or
 * mistyped required field becomes a ShareException carrying the whole JSON text.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The short details of a retweeted status, parsed from its "retweeted_status" object.
 */
public class Retweet extends WeiboResponse implements Serializable {
	private long id;
	private String text;
	private Date createdAt;

	public Retweet(JSONObject json) throws ShareException {
		super();
		try {
			id = json.getLong("id");
			text = json.getString("text");
			// optString gives an empty string for a missing field, which parseDate turns into null
			// instead of failing.
			createdAt = parseDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
		} catch (JSONException jsone) {
			throw new ShareException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}

	public String toString() {
		return "Retweet [id=" + id + ", text=" + text + ", createdAt=" + createdAt + "]";
	}
}

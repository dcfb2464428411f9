/*
 * Builds a status object from a JSON object, either from an HTTP response or, recursively, from a
 * nested retweeted status. parseStatus reads the scalar fields, builds nested User and Retweet
 * objects, and turns the geo string into latitude and longitude. Any JSONException becomes a
 * ShareException carrying the JSON text. Equality and hashing depend only on id.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboStatus extends WeiboResponse implements Serializable {
	private static final long serialVersionUID = 1608000492860584608L;
	private Date createdAt;
	private long id;
	private String text;
	private String source;
	private boolean truncated;
	private long inReplyToStatusId;
	private long inReplyToUserId;
	private boolean favorited;
	private String inReplyToScreenName;
	/**
	 * Latitude and longitude stay -1 when geo is absent, empty or the string "null".
	 */
	private double latitude = -1;
	private double longitude = -1;
	private String thumbnailPic;
	private String middlePic;
	private String originalPic;
	private User user = null;
	private Retweet retweet;
	private WeiboStatus retweetedStatus;
	private String mid;

	/* package */WeiboStatus(HttpResponse res) throws ShareException {
		super(res);
		parseStatus(res.asJSONObject());
	}

	private WeiboStatus(final JSONObject json) throws ShareException {
		super();
		parseStatus(json);
	}

	private void parseStatus(final JSONObject json) throws ShareException {
		try {
			id = json.getLong("id");
			text = json.getString("text");
			source = json.getString("source");
			createdAt = parseDate(json.getString("created_at"),
					"EEE MMM dd HH:mm:ss z yyyy");
			inReplyToStatusId = getLong("in_reply_to_status_id", json);
			inReplyToUserId = getLong("in_reply_to_user_id", json);
			favorited = getBoolean("favorited", json);
			thumbnailPic = json.getString("thumbnail_pic");
			middlePic = json.getString("bmiddle_pic");
			originalPic = json.getString("original_pic");
			if (!json.isNull("user")) {
				user = new User(json.getJSONObject("user"));
			}
			inReplyToScreenName = json.getString("in_reply_to_screen_name");
			//转发信息处理
			if (!json.isNull("retweeted_status")) {
				// The same JSON is parsed twice, once into a Retweet and once into a full
				// WeiboStatus, which recurses into deeper retweets.
				retweet = new Retweet(json.getJSONObject("retweeted_status"));
				retweetedStatus = new WeiboStatus(json.getJSONObject("retweeted_status"));
			}
			mid = json.getString("mid");
			String geo = json.getString("geo");
			if (geo != null && !"".equals(geo)
					&& !"null".equals(geo)) {
				StringBuffer sb = new StringBuffer();
				for (char c : geo.toCharArray()) {
					// Only characters with codes 45 to 57 are kept, i.e. '-', '.', '/' and digits.
					// Each comma ends the latitude, so "[39.9,116.4]" gives 39.9 and 116.4.
					if (c > 44 && c < 58) {
						sb.append(c);
					}
					if (c == ',' && sb.length() > 0) {
						latitude = Double.parseDouble(sb.toString());
						sb.delete(0, sb.length());
					}
				}
				// Characters after the last comma form the longitude; without a comma, the whole
				// number goes to longitude and latitude stays -1.
				longitude = Double.parseDouble(sb.toString());
			}

		} catch (JSONException jsone) {
			throw new ShareException(jsone.getMessage() + ":"
					+ json.toString(), jsone);
		}
	}

	public boolean equals(Object obj) {
		if (obj == null){
			return false;
		}
		if (this == obj) {
			return true;
		}
		// Statuses with the same id are equal even when their other fields differ.
		return obj instanceof WeiboStatus && ((WeiboStatus) obj).id == id;
	}

	public int hashCode() {
		// Keeps only the low 32 bits of id; equal ids still give equal hashes, as equals requires.
		return (int) id;
	}

	public String toString() {
		return "Status [createdAt=" + createdAt + ", id=" + id + ", text="
				+ text + ", source=" + source + ", isTruncated=" + truncated
				+ ", inReplyToStatusId=" + inReplyToStatusId
				+ ", inReplyToUserId=" + inReplyToUserId + ", isFavorited="
				+ favorited + ", inReplyToScreenName=" + inReplyToScreenName
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", thumbnail_pic=" + thumbnailPic + ", bmiddle_pic="
				+ middlePic + ", original_pic=" + originalPic
				+ ", retweetDetails=" + retweet + ", " + " mid=" + mid
				+ ", user=" + user + "retweeted_status="
				+ (retweetedStatus == null ? "null" : retweetedStatus.toString())
				+ "]";
	}
}

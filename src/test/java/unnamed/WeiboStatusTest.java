/*
 * Parses status JSON, built by the status helper, into WeiboStatus and checks its toString and
 * equality. The second test drops the text field and expects a ShareException that names the field
 * and ends with the JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

public class WeiboStatusTest {

	/**
	 * The extra argument is spliced in before the closing brace, so user or retweet fields can be
	 * nested in. The mid is m followed by the id.
	 */
	private static String status(long id, String text, String extra) {
		return "{\"id\":" + id + ",\"text\":\"" + text + "\",\"source\":\"web\","
				+ "\"created_at\":\"Tue May 31 17:46:55 +0800 2011\","
				+ "\"in_reply_to_status_id\":\"\",\"in_reply_to_user_id\":\"42\",\"favorited\":true,"
				+ "\"thumbnail_pic\":\"t.jpg\",\"bmiddle_pic\":\"m.jpg\",\"original_pic\":\"o.jpg\","
				+ "\"in_reply_to_screen_name\":\"bob\",\"mid\":\"m" + id + "\",\"geo\":\"[39.9,116.4]\"" + extra + "}";
	}

	@Test
	public void parsesStatusWithUserAndRetweet() throws Exception {
		String user = ",\"user\":{\"id\":7,\"screen_name\":\"alice\",\"verified\":\"true\"}";
		// The retweet is a full status with id 5 nested inside status 11, and both carry the same
		// user.
		String body = status(11, "hello", user + ",\"retweeted_status\":" + status(5, "original", user));

		String s = new WeiboStatus(new HttpResponse(body)).toString();

		// Tue May 31 17:46:55 +0800 2011 is 09:46:55 UTC, which is 1306835215000 ms, so the zone
		// offset must be applied when parsing.
		assertTrue(s, s.startsWith("Status [createdAt=" + new Date(1306835215000L) + ", id=11, text=hello"));
		// The empty in_reply_to_status_id comes out as -1, while the quoted 42 still parses as a
		// number.
		assertTrue(s, s.contains("inReplyToStatusId=-1, inReplyToUserId=42, isFavorited=true, inReplyToScreenName=bob"));
		assertTrue(s, s.contains("latitude=39.9, longitude=116.4"));
		// The user has no name field, which prints as empty, and its verified given as a string
		// reads as true.
		assertTrue(s, s.contains("user=User [id=7, screenName=alice, name=, verified=true"));
		assertTrue(s, s.contains("retweetDetails=Retweet [id=5, text=original"));
		assertTrue(s, s.contains("retweeted_status=Status [createdAt="));
		assertTrue(s, s.contains("id=5, text=original, source=web"));
		// Two statuses with id 11 compare equal although their text, user and retweet differ.
		assertEquals(new WeiboStatus(new HttpResponse(status(11, "other", ""))),
				new WeiboStatus(new HttpResponse(body)));
	}

	@Test
	public void refusesStatusWithoutText() throws Exception {
		// Removes the text pair together with its comma, so the JSON stays valid.
		String body = status(11, "x", "").replace("\"text\":\"x\",", "");
		try {
			new WeiboStatus(new HttpResponse(body));
			fail();
		} catch (ShareException e) {
			// The message must end with the JSON as JSONObject prints it again, not with the raw
			// body string.
			assertTrue(e.getMessage(), e.getMessage().endsWith(":" + new JSONObject(body)));
			assertTrue(e.getMessage(), e.getMessage().contains("text"));
		}
	}
}

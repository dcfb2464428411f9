/*
 * Keeps a response body as text and parses it into a JSONObject on request. A parse failure
 * becomes a ShareException whose message ends with the whole body.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an HTTP response, read as JSON.
 */
public class HttpResponse {
	private String responseAsString;

	public HttpResponse(String responseAsString) {
		this.responseAsString = responseAsString;
	}

	public JSONObject asJSONObject() throws ShareException {
		try {
			return new JSONObject(responseAsString);
		} catch (JSONException jsone) {
			// The error carries the body text, like WeiboStatus's errors.
			throw new ShareException(jsone.getMessage() + ":" + responseAsString, jsone);
		}
	}
}

package unnamed;

import org.apache.commons.httpclient.HttpException;

/**
 * Signals that a problem with the HTTP protocol occurred
 * during handling a request.
 */
public final class HttpRequestException extends HttpException {
	
	/** Creates a new HttpRequestException. */
	public HttpRequestException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new HttpRequestException with the specified detail message.
	 * @param message The exception detail message
	 */
	public HttpRequestException(String message) {
		// Extends HttpException directly, not HttpProtocolException, so handlers for
		// HttpProtocolException miss it.
		super(message);
	}
	
}

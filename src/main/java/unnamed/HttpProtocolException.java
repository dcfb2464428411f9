package unnamed;

import org.apache.commons.httpclient.HttpException;

/**
 * Signals that a problem with the HTTP protocol occurred
 * during handling a request.
 */
public class HttpProtocolException extends HttpException {
	
	/** Creates a new HttpProtocolException. */
	public HttpProtocolException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new HttpProtocolException with the specified detail message.
	 * @param message The exception detail message
	 */
	public HttpProtocolException(String message) {
		super(message);
	}
	
	/**
	 * Creates a new HttpProtocolException with the specified detail message
	 * and cause.
	 * @param message The exception detail message
	 * @param cause the underlying cause of the exception. May be null.
	 */
	public HttpProtocolException(String message, Throwable cause) {
		// ResponseException and AuthException pass their cause through this constructor;
		// HttpException takes the message and cause as given.
		super(message, cause);
	}
	
}

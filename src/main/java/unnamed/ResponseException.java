package unnamed;

/**
 * Signals an HTTP response processing failure such as an invalid
 * status line or a malformed/unexpected header
 */
public class ResponseException extends HttpProtocolException {

	/** Creates a new ResponseException. */
	public ResponseException() {
		// ResponseFormatException extends this, so a handler here also covers malformed responses.
		super();
	}

	/**
	 * Creates a new ResponseException with the specified detail message.
	 * @param message The exception detail message
	 */
	public ResponseException(String message) {
		super(message);
	}

	/**
	 * Creates a new ResponseException with the specified detail message
	 * and cause.
	 * @param message The exception detail message
	 * @param cause the underlying cause of the exception. May be null.
	 */
	public ResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}

package unnamed;

/**
 * A ResponseException, so handlers for that type or HttpProtocolException also catch it.
 */
public final class ResponseFormatException extends ResponseException {
	/** Creates a new ResponseFormatException object. */
	public ResponseFormatException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new ResponseFormatException object.
	 * @param message the exception detail message
	 */
	public ResponseFormatException(String message) {
		super(message);
	}
}

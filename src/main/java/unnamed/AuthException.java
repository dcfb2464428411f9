package unnamed;

/**
 * Signals an error during authentication.
 */
public class AuthException extends HttpProtocolException {
	
	/** Creates a new AuthException. */
	public AuthException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new AuthException with the specified detail 
	 * message.
	 * @param message The exception detail message
	 */
	public AuthException(String message) {
		super(message);
	}

	/**
	 * Creates a new AuthException with the specified detail message
	 * and cause.
	 * @param message The exception detail message
	 * @param cause the underlying cause of the exception. May be null.
	 */
	public AuthException(String message, Throwable cause) {
		// Base of the invalid credentials, authentication required and malformed challenge
		// exceptions; a handler here catches all three.
		super(message, cause);
	}
}

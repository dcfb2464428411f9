package unnamed;

/**
 * Signals that authentication is required.
 */
public final class AuthenticationRequiredException extends AuthException {

	/** Creates a new AuthenticationRequiredException. */
	public AuthenticationRequiredException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new AuthenticationRequiredException with the specified 
	 * detail message.
	 * @param message The exception detail message
	 */
	public AuthenticationRequiredException(String message) {
		// InvalidCredentialsException has only a no-argument constructor; this one also takes a
		// message.
		super(message);
	}

}

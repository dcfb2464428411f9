package unnamed;

/**
 * Signals that an authentication challenge could not be processed.
 */
public final class ChallengeException extends HttpProtocolException {
	
	/** Creates a new ChallengeException. */
	public ChallengeException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new ChallengeException with the specified detail message.
	 * @param message The exception detail message
	 */
	public ChallengeException(String message) {
		// Extends HttpProtocolException directly, so handlers for AuthException do not catch it.
		super(message);
	}
	
}

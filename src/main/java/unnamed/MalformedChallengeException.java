package unnamed;

/**
 * Signals an error during authentication.
 */
public final class MalformedChallengeException extends AuthException {
	
	/** Creates a new MalformedChallengeException. */
	public MalformedChallengeException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new MalformedChallengeException with the specified detail 
	 * message.
	 * @param message The exception detail message
	 */
	public MalformedChallengeException(String message) {
		// Extends AuthException, whereas ChallengeException does not; a handler for either misses
		// the other.
		super(message);
	}

}

package unnamed;

/**
 * Signals wrong or invalid {@link Credentials}.
 */
public final class InvalidCredentialsException extends AuthException {

	/** Creates a new InvalidCredentialsException. */
	public InvalidCredentialsException() {
		// JAVADOC: No operation
	}

}

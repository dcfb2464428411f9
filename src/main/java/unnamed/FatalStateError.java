package unnamed;

/**
 * <p>
 * Thrown to indicate a fatal problem.
 * </p>
 */
public final class FatalStateError extends Error {
	
	/**
	 * Creates a new FatalStateError.
	 */
	public FatalStateError() {
		// As an Error, this is not caught by handlers for Exception.
		super();
	}

	/**
	 * Creates a new FatalStateError with the given detail message.
	 * @param s the detail message
	 */
	public FatalStateError(String s) {
		super(s);
	}

}

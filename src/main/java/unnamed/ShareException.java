/*
 * A checked exception carrying only a message and a cause, so callers must catch or declare it.
 */
package unnamed;

/**
 * Signals a failed share request or a response that could not be parsed.
 */
public class ShareException extends Exception {

	/**
	 * @param message The exception detail message
	 * @param cause the underlying cause of the exception. May be null.
	 */
	public ShareException(String message, Throwable cause) {
		super(message, cause);
	}
}

package unnamed;

import java.io.InterruptedIOException;

import org.apache.commons.httpclient.util.ExceptionUtil;

/**
 * An InterruptedIOException, so handlers for IOException catch it as well.
 */
public class InterruptedRequestException extends InterruptedIOException {
	/** Creates a new InterruptedRequestException. */
	public InterruptedRequestException() {
		// JAVADOC: No operation
	}
	
	/**
	 * Creates a new InterruptedRequestException with the specified detail
	 * message.
	 * @param message The exception detail message
	 */
	public InterruptedRequestException(String message) {
		super(message);
	}
	
	/**
	 * Creates a new InterruptedRequestException with the specified detail
	 * message and cause.
	 * @param message The exception detail message
	 * @param cause The <tt>Throwable</tt> that caused this exception
	 */
	public InterruptedRequestException(String message, Throwable cause) {
		super(message);
		// InterruptedIOException has no constructor taking a cause, so the cause is attached
		// afterwards.
		ExceptionUtil.initCause(this, cause);
	}
}

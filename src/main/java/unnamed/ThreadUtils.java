package unnamed;

/**
 * Helper class to safely perform blocking operation with timeout handling
 *
 */
public final class ThreadUtils {
	
	/**
	 * Exception to be thrown when a {@link Thread} operation times out.
	 */
	public static final class ThreadTimeoutException extends Exception {
	}
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private ThreadUtils() {
	}
	
	/**
	 * Starts the thread and executes a {@link Thread#join(long)} with a timeout,
	 * handling both <code>timeout</code> reaching and <code>InterruptedException</code>
	 * conditions.
	 * @param thread The thread to join
	 * @param millis the maximum time to wait in milliseconds.
	 * @throws ThreadTimeoutException if time is up
	 */
	public static void joinWithTimeout(Thread thread, long millis) 
		throws ThreadTimeoutException {
		
		// The thread is started here, so callers must pass one that has not been started yet.
		thread.start();
		
		try {
			// A millis of 0 waits with no limit, as Thread.join does.
			thread.join(millis);
		} catch (InterruptedException ie) {
			// The interrupt is kept for the caller; isAlive below decides the outcome.
			Thread.currentThread().interrupt();
		}
		
		// Only whether the worker is still alive decides the outcome; an interrupt of the waiting
		// thread stays set for the caller to see.
		if (thread.isAlive()) {
			thread.interrupt();
			throw new ThreadTimeoutException();
		}
		
	}
	
}

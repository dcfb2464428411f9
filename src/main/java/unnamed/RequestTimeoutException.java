/*
 * Timeout variant of InterruptedRequestException, with only the default no-argument constructor.
 */
package unnamed;

public final class RequestTimeoutException extends InterruptedRequestException {
}

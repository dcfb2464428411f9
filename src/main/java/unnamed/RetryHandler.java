package unnamed;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;

/**
 * An interface for objects that determine whether or not a method should be 
 * retried after an exception during its execution.
 */
public interface RetryHandler {

    /**
     * Determines whether or not a method should be retried after an exception 
     * was raised during its execution.
     * 
     * @param method the method being executed
     * @param exception the exception that occurred
     * @param executionCount the number of times this method has been executed
     * @return <code>true</code> if this method should be retried, 
     *     <code>false</code> otherwise
     */
    boolean retryMethod(HttpMethod method, IOException exception, int executionCount);

}

package unnamed;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * An interface for classes that hand out
 * {@link HttpConnection HttpConnections} to other classes.
 */
public interface ConnectionManager {

    /**
     * Returns a connection for the given host configuration.
     *
     * @param hostConfiguration The host configuration.
     * @param timeout the number of milliseconds to wait for a connection
     */
    HttpConnection getConnectionWithTimeout(HostConfiguration hostConfiguration, long timeout);

    /**
     * Makes the <tt>connection</tt> available for use again.
     *
     * @param connection a connection
     */
    void releaseConnection(HttpConnection connection);

    /**
     * Returns the connection manager's parameters.
     *
     * @return the parameters
     */
    HttpConnectionManagerParams getParams();

}

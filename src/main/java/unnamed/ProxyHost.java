/*
 * HttpHost subclass built with a null host name; clone simply defers to HttpHost.
 */
package unnamed;

import org.apache.commons.httpclient.HttpHost;

/**
 * Proxy host.
 */
public final class ProxyHost extends HttpHost {

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    protected ProxyHost() {
        super((String) null);
    }
}

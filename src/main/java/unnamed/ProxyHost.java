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
        // The cast holds because clone keeps the runtime class of this object.
        return (ProxyHost) super.clone();
    }

    protected ProxyHost() {
        super((String) null);
    }
}

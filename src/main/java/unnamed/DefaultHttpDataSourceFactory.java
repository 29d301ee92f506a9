/*
 * Builds DefaultHttpDataSource instances that share one user agent, one pair of connect and read
 * timeouts and one cross-protocol redirect setting. The base factory supplies request properties
 * for each source. The stored transfer listener, if there is one, is attached to every source
 * created.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    public final String userAgent;
    public final TransferListener transferListener;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;

    /**
     * Uses DefaultHttpDataSource's default connect and read timeouts and does not allow redirects
     * that switch protocol.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener transferListener) {
        this(userAgent, transferListener,
             DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                 DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                 false);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener transferListener, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects) {
        // An empty user agent fails at construction, not at first request.
        Assertions.checkNotEmpty(userAgent);
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public DefaultHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties requestProperties) {
        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent, 
                null,
                connectTimeoutMs,
                readTimeoutMs,
                allowCrossProtocolRedirects,
                requestProperties);
        // The listener is optional. When it is null, sources are returned without one.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }

}

package com.dorvolio.live.client;

/**
 * One way to reach the live server: a transport and the CometD URL. A client tries its
 * configurations in order.
 */
public abstract class ConnectionConfiguration {

    private final ClientTransport clientTransport;
    private final String url;
    private final Long maxNetworkDelay;

    /**
     * @param maxNetworkDelay the CometD "maxNetworkDelay" in milliseconds; null for the default
     */
    protected ConnectionConfiguration(ClientTransport clientTransport, String url, Long maxNetworkDelay) {
        if (clientTransport == null || url == null) {
            throw new NullPointerException("Transport and URL must not be null");
        }
        this.clientTransport = clientTransport;
        this.url = url;
        this.maxNetworkDelay = maxNetworkDelay;
    }

    public ClientTransport getClientTransport() {
        return clientTransport;
    }

    public String getURL() {
        return url;
    }

    public Long getMaxNetworkDelay() {
        return maxNetworkDelay;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{clientTransport=" + clientTransport + ", url=" + url
                + ", maxNetworkDelay=" + maxNetworkDelay + "}";
    }
}

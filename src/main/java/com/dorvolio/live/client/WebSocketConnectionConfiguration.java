package com.dorvolio.live.client;

/**
 * A WebSocket connection (WS or WSS). A null option means the CometD default.
 */
public class WebSocketConnectionConfiguration extends ConnectionConfiguration {

    private final Long connectTimeout;
    private final Integer maxMessageSize;
    private final Boolean stickyReconnect;

    /**
     * @param connectTimeout  the CometD "connectTimeout" in milliseconds
     * @param maxMessageSize  the CometD "maxMessageSize" in bytes
     * @param stickyReconnect the CometD "stickyReconnect"
     * @throws IllegalArgumentException when the transport is not WS or WSS
     */
    public WebSocketConnectionConfiguration(ClientTransport clientTransport, String url, Long maxNetworkDelay,
                                            Long connectTimeout, Integer maxMessageSize, Boolean stickyReconnect) {
        super(clientTransport, url, maxNetworkDelay);
        if (clientTransport != ClientTransport.WS && clientTransport != ClientTransport.WSS) {
            throw new IllegalArgumentException("Not a WebSocket transport: " + clientTransport);
        }
        this.connectTimeout = connectTimeout;
        this.maxMessageSize = maxMessageSize;
        this.stickyReconnect = stickyReconnect;
    }

    public Long getConnectTimeout() {
        return connectTimeout;
    }

    public Integer getMaxMessageSize() {
        return maxMessageSize;
    }

    public Boolean getStickyReconnect() {
        return stickyReconnect;
    }
}

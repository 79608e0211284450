package com.dorvolio.live.client;

/**
 * A transport type within an area (US or elsewhere), the key of split latency statistics. Its
 * wire form is the transport name, prefixed with "us-" for the US, e.g. "us-websocket".
 */
public enum ClientTransportTypeArea {
    UsLongPolling(true, ClientTransportType.LongPolling),
    UsCallbackPolling(true, ClientTransportType.CallbackPolling),
    UsWebSocket(true, ClientTransportType.WebSocket),
    LongPolling(false, ClientTransportType.LongPolling),
    CallbackPolling(false, ClientTransportType.CallbackPolling),
    WebSocket(false, ClientTransportType.WebSocket);

    private static final String US_PREFIX = "us-";

    private final boolean us;
    private final ClientTransportType clientTransportType;

    ClientTransportTypeArea(boolean us, ClientTransportType clientTransportType) {
        this.us = us;
        this.clientTransportType = clientTransportType;
    }

    public boolean isUs() {
        return us;
    }

    public ClientTransportType getClientTransportType() {
        return clientTransportType;
    }

    @Override
    public String toString() {
        return (us ? US_PREFIX : "") + clientTransportType.getName();
    }

    /**
     * @throws IllegalArgumentException for a string naming no area
     */
    public static ClientTransportTypeArea fromString(String s) {
        for (ClientTransportTypeArea area : values()) {
            if (area.toString().equals(s)) {
                return area;
            }
        }
        throw new IllegalArgumentException("Unknown transport area: " + s);
    }
}

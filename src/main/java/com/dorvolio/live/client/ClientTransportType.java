package com.dorvolio.live.client;

/**
 * Transports the server reports its users connected with, by the CometD transport name. The
 * declaration order is the order statistics are sorted in.
 */
public enum ClientTransportType {
    LongPolling("long-polling"),
    CallbackPolling("callback-polling"),
    WebSocket("websocket");

    private final String name;

    ClientTransportType(String name) {
        this.name = name;
    }

    /**
     * @return the CometD transport name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type with the given transport name, or null for an unknown or null name
     */
    public static ClientTransportType getClientTransportTypeFor(String name) {
        for (ClientTransportType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}

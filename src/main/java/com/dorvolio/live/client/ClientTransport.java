package com.dorvolio.live.client;

/**
 * Transports the client can connect with. The names are also the syntax of the config files.
 */
public enum ClientTransport {
    /** Long polling over HTTP. */
    HTTP,
    /** Long polling over HTTPS. */
    HTTPS,
    /** WebSocket. */
    WS,
    /** WebSocket over TLS. */
    WSS
}

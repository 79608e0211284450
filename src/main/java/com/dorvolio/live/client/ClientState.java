package com.dorvolio.live.client;

/**
 * Life cycle of a client. The order matters: the client compares states by position, so every
 * state before Connected is a first login and Disconnected and later states are a rehandshake.
 */
public enum ClientState {
    /** No connect() yet. */
    Created,
    /** Login or first handshake in progress. */
    LoggingIn,
    /** Connected to the server. */
    Connected,
    /** The connection is lost; the client retries. */
    Disconnected,
    /** Logged out, left or refused for good. */
    Invalid
}

package com.dorvolio.live.client;

/**
 * Kinds of public events. A constant's name is the server's event type in upper case.
 */
public enum PublicEventType {
    TOURNAMENT, SIMUL, BROADCAST
}

package com.dorvolio.live.client;

/**
 * Receives ping round trips.
 */
public interface PingListener {

    /**
     * @param lag the round trip in milliseconds
     */
    void onCometdPinged(long lag);

    /**
     * @param lag the round trip in milliseconds
     */
    void onHttpPinged(long lag);

    void onHttpPingError(String error);
}

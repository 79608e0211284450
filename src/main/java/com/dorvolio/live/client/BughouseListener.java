package com.dorvolio.live.client;

/**
 * Receives requests to pair up for bughouse.
 */
public interface BughouseListener {

    void onBughousePairRequested(User from, User to);

    void onBughousePairRequestCanceled(User from, User to);

    void onBughousePairRequestAccepted(User from, User to);

    void onBughousePairRequestDeclined(User from, User to);
}

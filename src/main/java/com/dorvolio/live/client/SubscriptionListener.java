package com.dorvolio.live.client;

/**
 * Receives the outcome of channel subscriptions.
 */
public interface SubscriptionListener {

    /**
     * @param channelId the CometD channel subscribed
     */
    void onSubscribed(String channelId);

    /**
     * @param channelId the CometD channel that could not be subscribed
     */
    void onSubscriptionFailed(String channelId, String error);
}

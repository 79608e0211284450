package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Receives a subscribed seek list.
 */
public interface SeekListListener extends PaginationInfoListener {

    /**
     * @param total the number of seeks in all pages, or null
     */
    void onSeekListReceived(SubscriptionId subscriptionId, Collection<Challenge> seeks, Integer total);

    void onSeekItemAdded(SubscriptionId subscriptionId, Challenge seek);

    void onSeekItemRemoved(SubscriptionId subscriptionId, Long seekId);
}

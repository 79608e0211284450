package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Receives a subscribed public event list.
 */
public interface PublicEventListListener extends PaginationInfoListener {

    /**
     * @param total the number of events in all pages, or null
     */
    void onPublicEventListReceived(SubscriptionId subscriptionId, Collection<PublicEvent> events, Integer total);

    void onPublicEventItemAdded(SubscriptionId subscriptionId, PublicEvent event);

    void onPublicEventItemRemoved(SubscriptionId subscriptionId, String eventId);
}

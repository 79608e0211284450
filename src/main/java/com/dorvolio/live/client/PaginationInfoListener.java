package com.dorvolio.live.client;

/**
 * Receives the paging of a subscribed list.
 */
public interface PaginationInfoListener {

    void onPaginationInfoReceived(SubscriptionId subscriptionId, PaginationInfo paginationInfo);
}

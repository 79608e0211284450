package com.dorvolio.live.client;

import java.util.Collection;

/**
 * Receives a subscribed user list.
 */
public interface UserListListener extends PaginationInfoListener {

    /**
     * @param total the number of users in all pages, or null
     */
    void onUserListReceived(SubscriptionId subscriptionId, Collection<User> users, Integer total);

    void onUserItemAdded(SubscriptionId subscriptionId, User user);

    void onUserItemRemoved(SubscriptionId subscriptionId, String username);
}

package com.dorvolio.live.client;

import java.util.List;

/**
 * Receives friends, their statuses and friend requests.
 */
public interface FriendStatusListener {

    void onFriendListReceived(List<User> friends);

    /**
     * @param friend the friend, or null
     */
    void onFriendStatusReceived(User friend);

    void onFriendRequested(User from, User to);

    void onFriendRequestAccepted(User from, User to);

    void onFriendRequestDeclined(User from, User to);

    void onFriendDeleted(User from, User to);
}

package com.dorvolio.live.client;

import java.util.List;

/**
 * Receives the users the user follows and the answers to follow requests.
 */
public interface FollowListener {

    void onFollowedUserListReceived(List<User> users);

    void onFollowConfirmed(String username, Boolean success);

    void onUnfollowConfirmed(String username, Boolean success);
}

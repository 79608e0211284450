package com.dorvolio.live.client;

import java.util.List;

/**
 * Receives the answer to a user query.
 */
public interface UserInfoListener {

    void onQueriedUserListReceived(String pattern, List<User> users);
}

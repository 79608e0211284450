/*
 * Immutable member of a chat room: a username with an optional UserImpl and an optional head flag.
 * Each two-argument constructor leaves one of those two null.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ChatMember;

/**
 * A member of a chat room.
 */
public class ChatMemberImpl implements ChatMember {

    private final String username;
    private final UserImpl user;
    private final Boolean head;

    public ChatMemberImpl(String username, UserImpl user) {
        this(username, user, null);
    }

    public ChatMemberImpl(String username, Boolean head) {
        this(username, null, head);
    }

    public ChatMemberImpl(String username, UserImpl user, Boolean head) {
        this.username = username;
        this.user = user;
        this.head = head;
    }

    public String getUsername() {
        return username;
    }

    public UserImpl getUser() {
        return user;
    }

    /**
     * Boxed, so it returns null when the member was built without a head flag.
     */
    public Boolean isHead() {
        return head;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{username=" + username + ", head=" + head + "}";
    }
}

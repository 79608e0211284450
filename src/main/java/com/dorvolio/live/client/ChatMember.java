package com.dorvolio.live.client;

/**
 * A member of a chat room.
 */
public interface ChatMember {

    String getUsername();

    /**
     * @return the user, or null when only the name is known
     */
    User getUser();

    /**
     * @return whether the member heads the room; null when not reported
     */
    Boolean isHead();
}

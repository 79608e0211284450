package com.dorvolio.live.client;

import java.util.Collection;
import java.util.Map;

/**
 * An event listed for all users, such as a tournament or a simultaneous exhibition.
 */
public interface PublicEvent {

    String getId();

    PublicEventType getType();

    String getTitle();

    Collection<User> getUsers();

    String getStatus();

    String getServerTime();

    String getDate();

    /**
     * @return the event's further values by name, or null when there are none
     */
    Map<String, Object> getExtraParams();
}

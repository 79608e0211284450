package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

/**
 * Handles one kind of event of a channel.
 */
public interface EventHandler {

    /**
     * @param channelId the channel the event came on
     * @param data      the event's payload
     * @param eventId   the event's id
     */
    void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException;
}

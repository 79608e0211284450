/*
 * Wraps any exception thrown by a subclass's doHandleEvent in a HandlerException carrying the
 * original as its cause, so handleEvent callers deal with a single checked type whose message
 * names the channel and event.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

public abstract class GenericEventHandler implements EventHandler {
    public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
        try {
            doHandleEvent(channelId, user, data, eventId);
        } catch (Exception x) {
            throw new HandlerException(formatErrorMessage(channelId, eventId), x);
        }
    }

    public static String formatErrorMessage(String channelId, String eventId) {
        return "Unable to handle message: channelId=" + channelId +
                ", eventId=" + eventId +
                ", possibleReason=Probably server-side API is changed";
    }

    protected abstract void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception;
}

package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the messages of a channel. A message's data is a list of events, each a list of the
 * event name, the event id and the payload map: [[ "Chat", "&lt;id&gt;", {...} ], ...]; a single
 * event without the outer list is taken too. Each event goes to the handler registered for its
 * name; one event that fails is logged and does not stop the rest.
 */
public abstract class GenericMultiEventChannelHandler implements Constants {

    private volatile Map<String, EventHandler> eventHandlers;

    /**
     * @return a new map of the handlers by event name; subclasses add theirs to the map of super
     */
    protected Map<String, EventHandler> initEventHandlers() {
        return new HashMap<String, EventHandler>();
    }

    protected Map<String, EventHandler> getEventHandlers() {
        Map<String, EventHandler> rv = eventHandlers;
        if (rv == null) {
            synchronized (this) {
                rv = eventHandlers;
                if (rv == null) {
                    rv = initEventHandlers();
                    eventHandlers = rv;
                }
            }
        }
        return rv;
    }

    /**
     * @return whether the message is handled at all: there is a user who is not invalid, and data
     */
    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        return user != null && data != null && user.getState() != ClientState.Invalid;
    }

    /**
     * Called for an event no handler takes; logs it.
     */
    protected void handleUnsupported(String channelId, SystemUserImpl user, Map data) {
        LOG.warn(getClass().getSimpleName() + ": unsupported event: channelId=" + channelId + ", user="
                + (user != null ? user.getUsername() : null) + ", data=" + data);
    }

    /**
     * Hands each event of a message to its handler.
     *
     * @param channelId the channel the message came on
     * @param data      the message's data
     */
    public void handleMessage(String channelId, SystemUserImpl user, Object data) {
        if (!isHandlingPossible(channelId, user, data)) {
            return;
        }
        List<Object> events = asList(data);
        if (events == null) {
            LOG.warn(getClass().getSimpleName() + ": not a list of events: channelId=" + channelId + ", data=" + data);
            return;
        }
        if (!events.isEmpty() && events.get(0) instanceof String) {
            events = Arrays.asList((Object) events);
        }
        for (Object event : events) {
            try {
                List<Object> triple = asList(event);
                if (triple == null || triple.size() < 3) {
                    throw new HandlerException("Not an event: " + event);
                }
                String name = (String) triple.get(0);
                String eventId = triple.get(1) != null ? triple.get(1).toString() : null;
                Map payload = (Map) triple.get(2);
                EventHandler handler = getEventHandlers().get(name);
                if (handler != null) {
                    handler.handleEvent(channelId, user, payload, eventId);
                } else {
                    handleUnsupported(channelId, user, payload);
                }
            } catch (RuntimeException x) {
                LOG.error(getClass().getSimpleName() + ": unable to handle an event: channelId=" + channelId
                        + ", user=" + user.getUsername(), x);
            }
        }
    }

    private static List<Object> asList(Object value) {
        List<Object> rv = null;
        if (value instanceof Object[]) {
            rv = Arrays.asList((Object[]) value);
        } else if (value instanceof List) {
            rv = (List<Object>) value;
        }
        return rv;
    }
}

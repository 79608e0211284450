/*
 * Maps the three public event list event names to inner handlers that parse the payload and report
 * to the user's public event list listener: a full list with a total, one event added, and one
 * event removed by id. Each report carries the subscription id the user holds for the channel the
 * event arrived on. With no listener set, parsed events are dropped. Pagination info for the
 * channel goes to the same listener through getPaginationInfoListener.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.PublicEvent;
import com.dorvolio.live.client.impl.PublicEventImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

/**
 * The public event list channel: a whole list, an event added and an event removed.
 */
public class PublicEventChannelHandler extends GenericListChannelHandler {

    protected static final String EVENT_PUBLIC_EVENT_LIST = "PublicEventList";
    protected static final String EVENT_PUBLIC_EVENT = "PublicEvent";
    protected static final String EVENT_PUBLIC_EVENT_REMOVE = "PublicEventRemove";

    /**
     * Handles {"events": [EVENT, ...], "total": n}; a list without a listener is dropped.
     */
    protected class PublicEventListEventHandler extends GenericListEventHandler<PublicEvent> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map<String, PublicEvent> eventMap = doHandleEvent(channelId, user, data, EVENT_PUBLIC_EVENT_LIST, "events");
            // The total is read as a Long and passed on as an int, or as null when it is absent;
            // for example, a total of 42 reaches the listener as 42.
            Long total = (Long) data.get("total");
            if (user.getPublicEventListListener() != null) {
                user.getPublicEventListListener().onPublicEventListReceived(user.getSubscriptionIdFor(channelId), eventMap.values(), total != null ? total.intValue() : null);
            }
        }

        public PublicEvent createEntityFromObjectAndPutToMap(Map<String, PublicEvent> eventMap, Object entity, SystemUserImpl user, String errMsg) {
            PublicEventImpl event = ParseUtils.parsePublicEvent(entity, user);
            // Entries are keyed by event id, so two entries with the same id leave only the later
            // one in the map.
            eventMap.put(event.getId(), event);
            return event;
        }
    }

    protected class PublicEventAddedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            PublicEventImpl event = ParseUtils.parsePublicEvent(data.get("event"), user);
            if (user.getPublicEventListListener() != null) {
                user.getPublicEventListListener().onPublicEventItemAdded(user.getSubscriptionIdFor(channelId), event);
            }
        }
    }

    protected class PublicEventRemovedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // A removal needs only the id inside "event", so the full event is not parsed here.
            String publicEventId = (String) ((Map) data.get("event")).get("id");
            if (user.getPublicEventListListener() != null) {
                user.getPublicEventListListener().onPublicEventItemRemoved(user.getSubscriptionIdFor(channelId), publicEventId);
            }
        }
    }

    /**
     * Returns null when no public event list listener is set.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        return user.getPublicEventListListener();
    }

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_PUBLIC_EVENT_LIST, new PublicEventListEventHandler());
        rv.put(EVENT_PUBLIC_EVENT, new PublicEventAddedEventHandler());
        rv.put(EVENT_PUBLIC_EVENT_REMOVE, new PublicEventRemovedEventHandler());
        return rv;
    }
}

/*
 * Base for channels that send entity lists, supplying two pieces: GenericListEventHandler turns
 * the array under a given key into an ordered map through the subclass's EntityCreator, and
 * PaginationInfoEventHandler checks the paging fields and passes them to whichever listener
 * getPaginationInfoListener returns. Subclasses extend initEventHandlers, calling super first so
 * the pagination handler stays registered.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.impl.PaginationInfoImpl;
import com.dorvolio.live.client.impl.SubscriptionIdImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GenericListChannelHandler extends GenericMultiEventChannelHandler {

    protected static final String EVENT_PAGINATION_INFO = "PaginationInfo";

    /**
     * Parses one list element, puts it into the map when one is given and returns it; the
     * implementations shown all check the map for null.
     */
    protected interface EntityCreator<Entity> {
        Entity createEntityFromObjectAndPutToMap(Map<String, Entity> entityMap, Object entityObject, SystemUserImpl user, String errorMessage);
    }

    protected static abstract class GenericListEventHandler<Entity> implements EventHandler, EntityCreator<Entity> {
        protected Map<String, Entity> doHandleEvent(String channelId, SystemUserImpl user, Map map, String eventId, String entityArrayId) throws HandlerException {
            Object entitiesArrayValue = map.get(entityArrayId);
            // A missing key or a value that is not an array fails the whole event before any
            // element is parsed.
            if (entitiesArrayValue == null || !entitiesArrayValue.getClass().isArray())
                throw new HandlerException(GenericEventHandler.formatErrorMessage(channelId, eventId));

            Object[] entities = (Object[]) entitiesArrayValue;
            // Sized so a map at load factor 0.75 will not rehash: six elements give 6 / 0.75 + 1 =
            // 9.
            Map<String, Entity> rv = new LinkedHashMap<String, Entity>((int) ((entities.length / 0.75F) + 1));

            for (Object entity : entities) {
                // Elements are parsed in array order, and the LinkedHashMap keeps that order for
                // the listener.
                createEntityFromObjectAndPutToMap(rv, entity, user, GenericEventHandler.formatErrorMessage(channelId, eventId));
            }
            return rv;
        }
    }

    protected class PaginationInfoEventHandler extends GenericEventHandler {
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object totalValue = data.get("total");
            Object itemsValue = data.get("items");
            Object advisedpageValue = data.get("advisedpage");

            // Each field may be absent, but a present value must be a Long; the error message
            // appends the offending field to the event id.
            if (totalValue != null && !(totalValue instanceof Long)) {
                throw new HandlerException(formatErrorMessage(channelId, eventId + ": total is not long"));
            }

            if (itemsValue != null && !(itemsValue instanceof Long)) {
                throw new HandlerException(formatErrorMessage(channelId, eventId + ": items is not long"));
            }

            if (advisedpageValue != null && !(advisedpageValue instanceof Long)) {
                throw new HandlerException(formatErrorMessage(channelId, eventId + ": advisedpage is not long"));
            }

            // Defaults: no total means 1 page, no items means 0, no advisedpage stays null; total
            // 5 and items 120 give pageCount 5 and itemsCount 120.
            Integer pageCount = totalValue != null ? ((Long) totalValue).intValue() : 1;
            Integer itemsCount = itemsValue != null ? ((Long) itemsValue).intValue() : 0;
            Integer advisedPage = advisedpageValue != null ? ((Long) advisedpageValue).intValue() : null;

            // The event is dropped when the channel has no subscription id or no listener is
            // registered.
            SubscriptionIdImpl sid = user.getSubscriptionIdFor(channelId);
            if (sid != null) {
                PaginationInfoListener listener = getPaginationInfoListener(user);
                if (listener != null) {
                    listener.onPaginationInfoReceived(sid, new PaginationInfoImpl(pageCount, itemsCount, advisedPage));
                }
            }
        }
    }

    /**
     * Each subclass picks the listener for its own list type.
     */
    protected abstract PaginationInfoListener getPaginationInfoListener(SystemUserImpl user);

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_PAGINATION_INFO, new PaginationInfoEventHandler());
        return rv;
    }
}

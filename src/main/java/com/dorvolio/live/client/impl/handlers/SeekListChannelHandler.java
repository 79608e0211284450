/*
 * Parses seek list channel events into challenges and routes each one to the user's seek list
 * listener, or, when none is set, to the user's hidden seek notifications, so seeks are still
 * tracked without a listener. A full list arrives with a total, an added seek as a full challenge,
 * and a removed seek as just its id. Calls to the listener carry the subscription id the user
 * holds for the channel.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.impl.ChallengeImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Seek list channels (normal and fast): a whole page, a seek added and a seek removed. With no
 * seek list listener the seeks are kept hidden on the user instead.
 */
public class SeekListChannelHandler extends GenericListChannelHandler {

    protected static final String EVENT_SEEK_LIST = "SeekList";
    protected static final String EVENT_SEEK = "Seek";
    protected static final String EVENT_SEEK_REMOVE = "SeekRemove";

    /**
     * Handles {"seeks": [CHALLENGE, ...], "total": n}.
     */
    protected class SeekListEventHandler extends GenericListEventHandler<Challenge> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map<String, Challenge> seekMap = doHandleEvent(channelId, user, data, EVENT_SEEK_LIST, "seeks");
            // A present total is passed on as an int, for example 7 stays 7; an absent total is
            // passed as null.
            Long total = (Long) data.get("total");
            if (user.getSeekListListener() != null) {
                user.getSeekListListener().onSeekListReceived(user.getSubscriptionIdFor(channelId), seekMap.values(), total != null ? total.intValue() : null);
            } else {
                // The hidden path re-keys the seeks by their Long id, and the LinkedHashMap keeps
                // the iteration order of the seek map's values.
                Map<Long, Challenge> seeks = new LinkedHashMap<Long, Challenge>();
                for (Challenge seek : seekMap.values()) {
                    seeks.put(seek.getId(), seek);
                }
                user.notifyHiddenSeekListReceived(seeks);
            }
        }

        public Challenge createEntityFromObjectAndPutToMap(Map<String, Challenge> seekMap, Object entity, SystemUserImpl user, String errMsg) {
            ChallengeImpl seek = ParseUtils.parseChallenge(entity, user);
            // The Long id is stored as a String key, so id 123 is stored under "123"; a duplicate
            // id replaces the earlier seek.
            seekMap.put(seek.getId().toString(), seek);
            return seek;
        }
    }

    protected class SeekAddedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            ChallengeImpl seek = ParseUtils.parseChallenge(data.get("seek"), user);
            if (user.getSeekListListener() != null) {
                user.getSeekListListener().onSeekItemAdded(user.getSubscriptionIdFor(channelId), seek);
            } else {
                user.notifyHiddenSeekAdded(seek);
            }
        }
    }

    protected class SeekRemovedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // The removed seek's id is read directly as a Long from the nested "seek" map.
            Long seekId = (Long) ((Map) data.get("seek")).get("id");
            if (user.getSeekListListener() != null) {
                user.getSeekListListener().onSeekItemRemoved(user.getSubscriptionIdFor(channelId), seekId);
            } else {
                user.notifyHiddenSeekRemoved(seekId);
            }
        }
    }

    /**
     * Returns null when no seek list listener is set, since pagination has no hidden fallback like
     * the seek events do.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        return user.getSeekListListener();
    }

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_SEEK_LIST, new SeekListEventHandler());
        rv.put(EVENT_SEEK, new SeekAddedEventHandler());
        rv.put(EVENT_SEEK_REMOVE, new SeekRemovedEventHandler());
        return rv;
    }
}

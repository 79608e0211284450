/*
 * Parses user list channel events and reports them to the user's user list listener: a page of
 * users with a total, one user added, and one user removed by name. Each call carries the
 * subscription id the user holds for the channel. With no listener set, every event is still
 * parsed or read and then dropped.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.Map;

/**
 * User list channels: a whole page, a user added and a user removed, for the user list listener.
 */
public class UserListChannelHandler extends GenericListChannelHandler {

    protected static final String EVENT_USER_LIST = "UserList";
    protected static final String EVENT_USER = "User";
    protected static final String EVENT_USER_REMOVE = "UserRemove";

    /**
     * Handles {"users": [USER, ...], "total": n}; a list without a listener is dropped.
     */
    protected class UserListEventHandler extends GenericListEventHandler<User> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map<String, User> userMap = doHandleEvent(channelId, user, data, EVENT_USER_LIST, "users");
            // The total becomes an int when present, for example 15 stays 15, and is passed as
            // null when absent.
            Long total = (Long) data.get("total");
            if (user.getUserListListener() != null) {
                user.getUserListListener().onUserListReceived(user.getSubscriptionIdFor(channelId), userMap.values(), total != null ? total.intValue() : null);
            }
        }

        public User createEntityFromObjectAndPutToMap(Map<String, User> userMap, Object entity, SystemUserImpl user, String errMsg) {
            UserImpl listedUser = ParseUtils.parseUser(entity);
            // Entries are keyed by username, so the same username appearing twice keeps only the
            // later entry.
            userMap.put(listedUser.getUsername(), listedUser);
            return listedUser;
        }
    }

    protected class UserAddedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // parseUser takes only the payload entity, while the seek and public event parsers
            // also receive the system user.
            UserImpl addedUser = ParseUtils.parseUser(data.get("user"));
            if (user.getUserListListener() != null) {
                user.getUserListListener().onUserItemAdded(user.getSubscriptionIdFor(channelId), addedUser);
            }
        }
    }

    protected class UserRemovedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // The removed user is identified by the "uid" field of the nested "user" map, which is
            // passed on as the username.
            String username = (String) ((Map) data.get("user")).get("uid");
            if (user.getUserListListener() != null) {
                user.getUserListListener().onUserItemRemoved(user.getSubscriptionIdFor(channelId), username);
            }
        }
    }

    /**
     * Returns null when no user list listener is set.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        return user.getUserListListener();
    }

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_USER_LIST, new UserListEventHandler());
        rv.put(EVENT_USER, new UserAddedEventHandler());
        rv.put(EVENT_USER_REMOVE, new UserRemovedEventHandler());
        return rv;
    }
}

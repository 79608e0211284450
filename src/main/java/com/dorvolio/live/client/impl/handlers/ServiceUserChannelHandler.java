/*
 * Dispatches events from the user's service channel: session events (User, Reenter, VersionInfo,
 * LagInfo), user search results, admin messages, friend events and follow events. Each handler
 * reads fields from the data map, parses users with ParseUtils, and forwards the result to the
 * matching listener on SystemUserImpl when one is set, or to a notify method on the user. Kick and
 * Ban admin messages log the user out before telling the connection listener. Some handlers extend
 * GenericEventHandler and implement doHandleEvent, others implement EventHandler and its
 * handleEvent directly.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.FriendStatusListener;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.ServerStatsImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.client.impl.UserSettingsImpl;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServiceUserChannelHandler extends GenericMultiEventChannelHandler {
    protected static final String EVENT_LAG_INFO = "LagInfo";
    protected static final String EVENT_USER_LIST = "UserList";
    protected static final String EVENT_USER = "User";
    protected static final String EVENT_REENTER = "Reenter";
    protected static final String EVENT_VERSION_INFO = "VersionInfo";

    protected static final String EVENT_FRIEND_STATUS = "FriendStatus";
    protected static final String EVENT_FRIEND_LIST = "FriendList";
    protected static final String EVENT_REQUEST_FRIEND = "RequestFriend";
    protected static final String EVENT_DELETE_FRIEND = "DeleteFriend";
    protected static final String EVENT_ACCEPT_FRIEND_REQUEST = "AcceptFriendRequest";
    protected static final String EVENT_DECLINE_FRIEND_REQUEST = "DeclineFriendRequest";

    protected static final String EVENT_FOLLOWED_USER_LIST = "FollowedUserList";
    protected static final String EVENT_FOLLOW = "Follow";
    protected static final String EVENT_UNFOLLOW = "Unfollow";

    /**
     * Admin messages are keyed by each AdminMessageType's toString, with one handler instance per
     * type, so the Warn, Mute, Kick and Ban event names must match those enum names.
     */
    protected Map<String, EventHandler> initEventHandlers() {
        final Map<String, EventHandler> rv = super.initEventHandlers();

        rv.put(EVENT_USER, new UserEventHandler());
        rv.put(EVENT_REENTER, new ReenterEventHandler());
        rv.put(EVENT_VERSION_INFO, new VersionInfoEventHandler());
        rv.put(EVENT_LAG_INFO, new LagInfoEventHandler());
        rv.put(EVENT_USER_LIST, new UserInfoHandler());
        rv.put(LiveChessClient.AdminMessageType.Warn.toString(), new UserAdminMessageHandler(LiveChessClient.AdminMessageType.Warn));
        rv.put(LiveChessClient.AdminMessageType.Mute.toString(), new UserAdminMessageHandler(LiveChessClient.AdminMessageType.Mute));
        rv.put(LiveChessClient.AdminMessageType.Kick.toString(), new UserAdminMessageHandler(LiveChessClient.AdminMessageType.Kick));
        rv.put(LiveChessClient.AdminMessageType.Ban.toString(), new UserAdminMessageHandler(LiveChessClient.AdminMessageType.Ban));

        rv.put(EVENT_FRIEND_STATUS, new FriendStatusEventHandler());
        rv.put(EVENT_FRIEND_LIST, new FriendListEventHandler());
        rv.put(EVENT_REQUEST_FRIEND, new RequestFriendEventHandler());
        rv.put(EVENT_DELETE_FRIEND, new DeleteFriendEventHandler());
        rv.put(EVENT_ACCEPT_FRIEND_REQUEST, new AcceptFriendRequestEventHandler());
        rv.put(EVENT_DECLINE_FRIEND_REQUEST, new DeclineFriendRequestEventHandler());

        rv.put(EVENT_FOLLOW, new FollowEventHandler());
        rv.put(EVENT_UNFOLLOW, new UnfollowEventHandler());
        rv.put(EVENT_FOLLOWED_USER_LIST, new FollowedUserListHandler());

        return rv;
    }


    /**
     * Parsing happens only when a follow listener is set. The "users" entry must be an Object[]; a
     * null value fails in the loop.
     */
    protected static class FollowedUserListHandler implements EventHandler {
        @Override
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            if (user.getFollowListener() != null) {
                Object[] users = (Object[]) data.get("users");
                List<User> userList = new LinkedList<User>();
                for (Object o : users) {
                    userList.add(ParseUtils.parseUser(o));
                }
                user.getFollowListener().onFollowedUserListReceived(userList);
            }
        }
    }

    /**
     * success is passed through as a Boolean and may be null if the payload lacks it.
     */
    protected static class UnfollowEventHandler implements EventHandler {
        @Override
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            if (user.getFollowListener() != null) {
                String to = (String) data.get("to");
                Boolean success = (Boolean) data.get("success");

                user.getFollowListener().onUnfollowConfirmed(to, success);
            }
        }
    }

    /**
     * Mirror of the unfollow handler, reporting to onFollowConfirmed instead.
     */
    protected static class FollowEventHandler implements EventHandler {
        @Override
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            if (user.getFollowListener() != null) {
                String to = (String) data.get("to");
                Boolean success = (Boolean) data.get("success");

                user.getFollowListener().onFollowConfirmed(to, success);
            }
        }
    }


    /**
     * Both users are parsed first; the listener call is skipped when either parsed user is null or
     * no friend status listener is set.
     */
    protected static class DeclineFriendRequestEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final UserImpl from = ParseUtils.parseUser(data.get("from"));
            final UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null && user.getFriendStatusListener() != null) {
                user.getFriendStatusListener().onFriendRequestDeclined(from, to);
            }
        }
    }


    /**
     * Same from/to parsing and null checks as the decline handler, reporting acceptance.
     */
    protected static class AcceptFriendRequestEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final UserImpl from = ParseUtils.parseUser(data.get("from"));
            final UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null && user.getFriendStatusListener() != null) {
                user.getFriendStatusListener().onFriendRequestAccepted(from, to);
            }
        }
    }

    /**
     * Same from/to checks, reporting a deleted friendship.
     */
    protected static class DeleteFriendEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final UserImpl from = ParseUtils.parseUser(data.get("from"));
            final UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null && user.getFriendStatusListener() != null) {
                user.getFriendStatusListener().onFriendDeleted(from, to);
            }
        }
    }

    /**
     * Same from/to checks, reporting a new friend request.
     */
    protected static class RequestFriendEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final UserImpl from = ParseUtils.parseUser(data.get("from"));
            final UserImpl to = ParseUtils.parseUser(data.get("to"));
            if (from != null && to != null && user.getFriendStatusListener() != null) {
                user.getFriendStatusListener().onFriendRequested(from, to);
            }
        }
    }

    /**
     * The listener is read once into a local and reused, and the "friends" array is parsed only
     * when it is present.
     */
    protected static class FriendListEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final FriendStatusListener friendStatusListener = user.getFriendStatusListener();
            if (friendStatusListener != null) {
                Object[] users = (Object[]) data.get("friends");
                List<User> userList = new LinkedList<User>();
                for (Object o : users) {
                    userList.add(ParseUtils.parseUser(o));
                }
                friendStatusListener.onFriendListReceived(userList);
            }
        }
    }

    /**
     * The friend is parsed even when no listener is set; a null parse result is still forwarded.
     */
    protected static class FriendStatusEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final UserImpl friend = ParseUtils.parseUser(data.get("friend"));
            if (user.getFriendStatusListener() != null) {
                user.getFriendStatusListener().onFriendStatusReceived(friend);
            }
        }
    }

    /**
     * The payload is ignored; the event alone triggers notifyOnOtherClientEntered.
     */
    protected static class ReenterEventHandler extends GenericEventHandler {
        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            user.notifyOnOtherClientEntered();
        }
    }

    /**
     * messageType comes from the parent AdminMessageHandler and is fixed per instance by
     * initEventHandlers.
     */
    protected static class UserAdminMessageHandler extends PublicAdminChannelHandler.AdminMessageHandler {
        public UserAdminMessageHandler(final LiveChessClient.AdminMessageType messageType) {
            super(messageType);
        }

        public void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws HandlerException {
            final ParseUtils.AdminMessage m = ParseUtils.parseAdminMessage(data, messageType);
            // Kick and Ban take the disconnect path and never reach the admin event listener; Warn
            // and Mute only inform the admin event listener. Ban differs from Kick only in its log
            // line and also ends in onKicked.
            if (messageType == LiveChessClient.AdminMessageType.Kick || messageType == LiveChessClient.AdminMessageType.Ban) {
                if (messageType == LiveChessClient.AdminMessageType.Ban) {
                    Constants.LOG.warn("User " + user.getUsername() + " has been banned, forcing him/her log-out...");
                } else {
                    Constants.LOG.warn("User " + user.getUsername() + " has been kicked...");
                }
                //proactively disconnect after kick received
                user.logout(false);
                if (user.getConnectionListener() != null) {
                    user.getConnectionListener().onKicked(m.getTarget(), m.getReason(), m.getTxt(), m.getPeriod());
                }
            } else {
                if (user.getAdminEventListener() != null) {
                    user.getAdminEventListener().onAdminMessageReceived(m.getSender(), m.getTarget(), messageType, m.getReason(), m.getTxt(), m.getPeriod());
                }
            }
        }
    }

    /**
     * Unlike the follow and friend lists, the users are parsed before the listener check; the
     * search pattern is echoed back with the results.
     */
    private class UserInfoHandler extends GenericEventHandler {
        protected void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws Exception {
            String pattern = (String) data.get("pattern");
            Object[] users = (Object[]) data.get("users");
            List<User> userList = new LinkedList<User>();
            for (Object o : users) {
                userList.add(ParseUtils.parseUser(o));
            }
            if (user.getUserInfoListener() != null) {
                user.getUserInfoListener().onQueriedUserListReceived(pattern, userList);
            }
        }
    }

    protected static class LagInfoEventHandler implements EventHandler {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object oUser = data.get("user");
            Object oLagms = data.get("lagms");

            final UserImpl targetUser = ParseUtils.parseUser(oUser);
            // lagms must arrive as a Long; another boxed number type fails with
            // ClassCastException.
            final Long lag = (Long) oLagms;

            if (user.getConnectionListener() != null) {
                user.getConnectionListener().onLagInfoReceived(targetUser, lag);
            }
        }
    }

    /**
     * Logs versions only at info level, but the protocol check below runs regardless of logging.
     */
    protected static class VersionInfoEventHandler implements EventHandler {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {

            Object jsClientVersion = data.get("js");
            Object protocolVersion = data.get("protocol");
            Object buildInfo = data.get("build");
            if (Constants.LOG.isInfoEnabled()) {
                Constants.LOG.info("VersionInfo received: jsClientVersion=" + jsClientVersion + ", serverProtocolVersion=" + protocolVersion + ", clientProtocolVersion=" + Constants.VERSION_INFO_PROTOCOL_VERSION);
                if (buildInfo != null) {
                    Constants.LOG.info("Server build: " + buildInfo);
                }
            }
            // A missing protocol value is also unequal, so the user is then notified with null; a
            // non-String value fails in the cast.
            if (!Constants.VERSION_INFO_PROTOCOL_VERSION.equals(protocolVersion)) {
                user.notifyOnObsoleteProtocolVersion((String) protocolVersion);
            }
        }
    }

    protected static class UserEventHandler implements EventHandler {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            synchronized (user) {//wait so that no other thread can operate on the user until the user is re-initialised

                Object userData = data.get("user");
                // The user is updated before settings and stats are parsed with it and before
                // notifyOnConnectionEstablished, all while holding the lock.
                user.update(ParseUtils.parseUser(userData));

                UserSettingsImpl userSettings = ParseUtils.parseUserSettings(data, user);
                ServerStatsImpl serverStats = ParseUtils.parseServerStats(data, user);

                user.notifyOnConnectionEstablished(userSettings, serverStats);
            }
        }
    }

}

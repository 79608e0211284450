package standin.live;

import com.dorvolio.live.client.impl.ChannelDefinition;
import com.dorvolio.live.util.GameRatingClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerSession;

/**
 * Stand-in for the live chess server: its user service ("userv"). It answers user queries,
 * keeps each user's settings, follows, friends and blocks, and tells friends when someone comes
 * or goes.
 */
class UserDesk {

    /** Users on one page of the user list. */
    static final int PAGE_SIZE = 20;

    private final LiveServer server;

    UserDesk(LiveServer server) {
        this.server = server;
    }

    void handle(LiveUser user, String tid, Map<String, Object> data) {
        LiveUser to = server.getUser((String) data.get("to"));
        if ("QueryUserList".equals(tid)) {
            queryUserList(user, (String) data.get("pattern"));
        } else if ("RequestPaginationInfo".equals(tid)) {
            paginationInfo(user, (String) data.get("startswith"));
        } else if ("QueryLagInfo".equals(tid)) {
            queryLagInfo(user, server.getUser((String) data.get("uid")));
        } else if ("SaveSettings".equals(tid)) {
            user.setSettings((Map<String, Object>) data.get("settings"));
        } else if ("Idle".equals(tid)) {
            user.setIdle((Long) data.get("idletimeout"));
        } else if ("ClientError".equals(tid)) {
            System.out.println("LiveServer: client " + data.get("errortype") + " from " + user.getName() + ": " + data.get("error"));
        } else if ("Follow".equals(tid) || "Unfollow".equals(tid)) {
            follow(user, (String) data.get("to"), to, "Follow".equals(tid));
        } else if ("Top".equals(tid)) {
            top(user, (String) data.get("type"), Boolean.TRUE.equals(data.get("list")));
        } else if ("Observe".equals(tid)) {
            server.getGameDesk().observe(user, to);
        } else if ("RequestFriend".equals(tid) && to != null && to != user && !to.getFriends().contains(user.getName())) {
            to.getFriendRequests().add(user.getName());
            tellBoth("RequestFriend", user, to);
        } else if ("AcceptFriendRequest".equals(tid) && to != null && user.getFriendRequests().remove(to.getName())) {
            user.getFriends().add(to.getName());
            to.getFriends().add(user.getName());
            tellBoth("AcceptFriendRequest", user, to);
        } else if ("DeclineFriendRequest".equals(tid) && to != null && user.getFriendRequests().remove(to.getName())) {
            tellBoth("DeclineFriendRequest", user, to);
        } else if ("DeleteFriend".equals(tid) && to != null && user.getFriends().remove(to.getName())) {
            to.getFriends().remove(user.getName());
            tellBoth("DeleteFriend", user, to);
        } else if ("SubscribeToFriendStatuses".equals(tid) || "UnsubscribeFromFriendStatuses".equals(tid)) {
            user.setFriendStatusesWanted("SubscribeToFriendStatuses".equals(tid));
        } else if ("QueryFriendList".equals(tid)) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("friends", toMaps(user.getFriends()));
            server.deliver(user, ChannelDefinition.UserServices, "FriendList", payload);
        } else if ("Block".equals(tid) && to != null) {
            user.getBlocked().add(to.getName());
        } else if ("Unblock".equals(tid) && to != null) {
            user.getBlocked().remove(to.getName());
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    /** The users whose name starts with the pattern, case aside; an empty pattern gives all. */
    private void queryUserList(LiveUser user, String pattern) {
        List<Object> found = new ArrayList<>();
        for (LiveUser candidate : server.getUsers().values()) {
            if (pattern == null || candidate.getName().toLowerCase().startsWith(pattern.toLowerCase())) {
                found.add(candidate.toMap());
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("pattern", pattern);
        payload.put("users", found.toArray());
        server.deliver(user, ChannelDefinition.UserServices, "UserList", payload);
    }

    /**
     * The online users in the order of a user list channel: by name, or by blitz ("-b"),
     * lightning ("-q") or standard ("-l") rating, best first.
     */
    List<LiveUser> onlineUsers(String order) {
        List<LiveUser> online = new ArrayList<>();
        for (LiveUser candidate : server.getUsers().values()) {
            if (candidate.isOnline()) {
                online.add(candidate);
            }
        }
        GameRatingClass ratingClass = order.startsWith("-b") ? GameRatingClass.Blitz : order.startsWith("-q")
                ? GameRatingClass.Lightning : order.startsWith("-l") ? GameRatingClass.Standard : null;
        if (ratingClass == null) {
            online.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        } else {
            online.sort((a, b) -> Long.compare(b.getRating(ratingClass), a.getRating(ratingClass)));
        }
        return online;
    }

    /** Subscribing a user list page brings the users on it. */
    void sendUserList(LiveUser user, String channelId, String rest) {
        List<LiveUser> online = onlineUsers(rest);
        int page = rest.contains("/p") ? Integer.parseInt(rest.substring(rest.indexOf("/p") + 2)) : 1;
        List<Object> users = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < online.size() && i < page * PAGE_SIZE; i++) {
            users.add(online.get(i).toMap());
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("users", users.toArray());
        payload.put("total", (long) online.size());
        server.deliver(user.getSession(), channelId, "UserList", payload);
    }

    /**
     * How many pages the user list has and on which the names with the prefix begin, told on
     * every user list page the user watches.
     */
    private void paginationInfo(LiveUser user, String prefix) {
        List<LiveUser> online = onlineUsers("");
        int index = 0;
        while (prefix != null && index < online.size() && online.get(index).getName().compareToIgnoreCase(prefix) < 0) {
            index++;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("total", (long) Math.max(1, (online.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        payload.put("items", (long) online.size());
        payload.put("advisedpage", (long) (index / PAGE_SIZE + 1));
        for (String channelId : channelIds(user.getSession())) {
            String rest = LiveServer.rest(ChannelDefinition.Users, channelId);
            if (rest != null && rest.contains("/p")) {
                server.deliver(user.getSession(), channelId, "PaginationInfo", payload);
            }
        }
    }

    private static List<String> channelIds(ServerSession session) {
        List<String> ids = new ArrayList<>();
        for (ServerChannel channel : session.getSubscriptions()) {
            ids.add(channel.getId());
        }
        return ids;
    }

    /** The lag is the time the user's last request took to reach this server, as far as it is known. */
    private void queryLagInfo(LiveUser user, LiveUser target) {
        if (target == null) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("user", target.toMap());
        payload.put("lagms", target.getLag());
        server.deliver(user, ChannelDefinition.UserServices, "LagInfo", payload);
    }

    /** Following works for known users other than oneself; the followed list comes with it. */
    private void follow(LiveUser user, String name, LiveUser to, boolean follow) {
        boolean success = to != null && to != user
                && (follow ? user.getFollowed().add(name) : user.getFollowed().remove(name));
        Map<String, Object> payload = new HashMap<>();
        payload.put("to", name);
        payload.put("success", success);
        server.deliver(user, ChannelDefinition.UserServices, follow ? "Follow" : "Unfollow", payload);
        Map<String, Object> list = new HashMap<>();
        list.put("users", toMaps(user.getFollowed()));
        server.deliver(user, ChannelDefinition.UserServices, "FollowedUserList", list);
    }

    /**
     * The best rated running games of a rating class, or of friends for "friend": the whole list,
     * or the first of them to watch.
     */
    private void top(LiveUser user, String type, boolean list) {
        GameRatingClass ratingClass = null;
        for (GameRatingClass candidate : GameRatingClass.values()) {
            if (candidate.getCode().equals(type)) {
                ratingClass = candidate;
            }
        }
        List<LiveGame> top = server.getGameDesk().topGames(ratingClass, user);
        Map<String, Object> payload = new HashMap<>();
        if (list) {
            List<Object> games = new ArrayList<>();
            for (LiveGame game : top) {
                games.add(game.toGameMap());
            }
            payload.put("games", games.toArray());
            if (!top.isEmpty()) {
                payload.put("topgameid", top.get(0).getId());
            }
            server.deliver(user, ChannelDefinition.GameServices, "TopGameList", payload);
        } else if (!top.isEmpty()) {
            payload.put("game", top.get(0).toGameMap());
            payload.put("top", true);
            server.deliver(user, ChannelDefinition.GameServices, "Game", payload);
        }
    }

    /**
     * Coming online or going offline is told to the friends who asked for statuses and to the
     * user lists.
     */
    void statusChanged(LiveUser user) {
        Map<String, Object> item = new HashMap<>();
        item.put("user", user.toMap());
        server.publishToLists(ChannelDefinition.Users, user.isOnline() ? "User" : "UserRemove", item);
        Map<String, Object> payload = new HashMap<>();
        payload.put("friend", user.toMap());
        for (String name : user.getFriends()) {
            LiveUser friend = server.getUser(name);
            if (friend != null && friend.isFriendStatusesWanted()) {
                server.deliver(friend, ChannelDefinition.UserServices, "FriendStatus", payload);
            }
        }
    }

    private void tellBoth(String event, LiveUser from, LiveUser to) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("from", from.toMap());
        payload.put("to", to.toMap());
        server.deliver(from, ChannelDefinition.UserServices, event, payload);
        server.deliver(to, ChannelDefinition.UserServices, event, payload);
    }

    Object[] toMaps(Iterable<String> names) {
        List<Object> maps = new ArrayList<>();
        for (String name : names) {
            LiveUser user = server.getUser(name);
            if (user != null) {
                maps.add(user.toMap());
            }
        }
        return maps.toArray();
    }
}

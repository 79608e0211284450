package standin.live;

import com.dorvolio.live.client.User;
import com.dorvolio.live.util.GameRatingClass;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.ext.TimesyncExtension;

/**
 * Stand-in for the live chess server: one user it knows, with password, auth key, role, ratings,
 * saved settings, friends, follows and blocks, and the CometD session the user is connected with
 * (null when offline).
 */
class LiveUser {

    private static final long DEFAULT_RATING = 1500L;
    /** The membership level from which the client counts a user as staff. */
    private static final long STAFF_LEVEL = 90L;

    private final String name;
    private final String password;
    private final String key;
    private final Map<GameRatingClass, Long> ratings = new LinkedHashMap<>();
    private final Set<String> friends = new LinkedHashSet<>();
    private final Set<String> friendRequests = new LinkedHashSet<>();
    private final Set<String> followed = new LinkedHashSet<>();
    private final Set<String> blocked = new LinkedHashSet<>();
    private Map<String, Object> settings = new HashMap<>();
    private boolean friendStatusesWanted;
    private boolean moderator;
    private boolean staff;
    private Long idle;
    private ServerSession session;

    LiveUser(String name, String password, String key) {
        this.name = name;
        this.password = password;
        this.key = key;
        for (GameRatingClass ratingClass : GameRatingClass.values()) {
            ratings.put(ratingClass, DEFAULT_RATING);
        }
    }

    /**
     * NAME:PASSWORD[:KEY[:ROLE]]; the key defaults to the name (an empty KEY too), ROLE is "mod"
     * for a moderator or "staff" for staff, who moderate as well.
     */
    static LiveUser parse(String spec) {
        String[] parts = spec.split(":");
        if (parts.length < 2 || parts.length > 4 || parts.length == 4 && !parts[3].matches("mod|staff")) {
            throw new IllegalArgumentException("Expected NAME:PASSWORD[:KEY[:mod|staff]]: " + spec);
        }
        LiveUser user = new LiveUser(parts[0], parts[1], parts.length > 2 && !parts[2].isEmpty() ? parts[2] : parts[0]);
        user.staff = parts.length == 4 && parts[3].equals("staff");
        user.moderator = parts.length == 4;
        return user;
    }

    String getName() {
        return name;
    }

    String getPassword() {
        return password;
    }

    String getKey() {
        return key;
    }

    ServerSession getSession() {
        return session;
    }

    void setSession(ServerSession session) {
        this.session = session;
    }

    boolean isModerator() {
        return moderator;
    }

    boolean isStaff() {
        return staff;
    }

    long getMembershipLevel() {
        return staff ? STAFF_LEVEL : 0L;
    }

    boolean isOnline() {
        return session != null;
    }

    Map<String, Object> getSettings() {
        return settings;
    }

    void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }

    Set<String> getFriends() {
        return friends;
    }

    /** The names of those who asked this user to be friends and are not answered yet. */
    Set<String> getFriendRequests() {
        return friendRequests;
    }

    Set<String> getFollowed() {
        return followed;
    }

    Set<String> getBlocked() {
        return blocked;
    }

    boolean isFriendStatusesWanted() {
        return friendStatusesWanted;
    }

    void setFriendStatusesWanted(boolean friendStatusesWanted) {
        this.friendStatusesWanted = friendStatusesWanted;
    }

    /** The idle time the client last reported, in tenths of a second; null while active. */
    void setIdle(Long idle) {
        this.idle = idle;
    }

    /** The network lag the client's time sync measured, in ms; 0 while unknown or offline. */
    long getLag() {
        Object lag = session != null ? session.getAttribute(TimesyncExtension.LAG_ATTRIBUTE) : null;
        return lag instanceof Number ? ((Number) lag).longValue() : 0L;
    }

    long getRating(GameRatingClass ratingClass) {
        Long rating = ratingClass != null ? ratings.get(ratingClass) : null;
        return rating != null ? rating : DEFAULT_RATING;
    }

    void setRating(GameRatingClass ratingClass, long rating) {
        if (ratingClass != null) {
            ratings.put(ratingClass, rating);
        }
    }

    String getRatingSummary() {
        return String.valueOf(getRating(GameRatingClass.Blitz));
    }

    /** The USER object of the protocol: uid, one entry per rating class, lag, status. */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", name);
        for (Map.Entry<GameRatingClass, Long> rating : ratings.entrySet()) {
            map.put(rating.getKey().getCode(), rating.getValue());
        }
        map.put("mod", moderator);
        map.put("ml", getMembershipLevel());
        map.put("lag", getLag());
        map.put("status", (!isOnline() ? User.Status.Offline : idle != null && idle > 0 ? User.Status.Idle
                : User.Status.Online).getCode());
        return map;
    }
}

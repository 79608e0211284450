package standin.live;

import com.dorvolio.live.client.AnnounceListener;
import com.dorvolio.live.client.impl.ChannelDefinition;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live chess server: its moderation ("mserv") and announcement ("aserv")
 * services, for moderators (shutdown, maintenance and hot config for staff only). Warnings, mutes, kicks and bans reach their target; a ban refuses the user's logins
 * and a mute their chat lines for the period given (in seconds, none meaning for good).
 * Announcements, shutdown alerts and maintenance go to everyone on the announce channel; hot
 * config properties are kept.
 */
class AdminDesk {

    private final LiveServer server;
    private final Map<String, Long> bannedUntil = new HashMap<>();
    private final Map<String, Long> mutedUntil = new HashMap<>();
    private final Map<String, Object> hotConfig = new HashMap<>();
    private boolean maintenance;

    AdminDesk(LiveServer server) {
        this.server = server;
    }

    void handle(LiveUser user, String tid, Map<String, Object> data) {
        LiveUser to = server.getUser((String) data.get("to"));
        boolean staffOnly = "Shutdown".equals(tid) || "Maintenance".equals(tid) || "HotConfig".equals(tid);
        if (!user.isModerator() || staffOnly && !user.isStaff()) {
            System.out.println("LiveServer: " + user.getName() + " may not " + tid);
            return;
        }
        if (("Warn".equals(tid) || "Mute".equals(tid) || "Kick".equals(tid) || "Ban".equals(tid)) && to != null) {
            Long period = (Long) data.get("period");
            long until = period != null ? System.currentTimeMillis() + period * 1000L : Long.MAX_VALUE;
            if ("Ban".equals(tid)) {
                bannedUntil.put(to.getName(), until);
            } else if ("Mute".equals(tid)) {
                mutedUntil.put(to.getName(), until);
            }
            Map<String, Object> payload = new HashMap<>();
            payload.put("from", user.toMap());
            payload.put("to", to.toMap());
            payload.put("reason", tid);
            payload.put("txt", data.get("txt"));
            payload.put("period", period);
            server.deliver(to, ChannelDefinition.UserServices, tid, payload);
        } else if ("Announce".equals(tid)) {
            announce(user, (String) data.get("txt"), "announce");
        } else if ("Shutdown".equals(tid)) {
            announce(user, "The server shuts down in " + data.get("minutes") + " minutes", "shutdown");
        } else if ("Maintenance".equals(tid)) {
            maintenance = Boolean.TRUE.equals(data.get("on"));
            announce(user, maintenance ? "Maintenance has begun" : "Maintenance is over", "maintenance");
        } else if ("HotConfig".equals(tid)) {
            hotConfig.put((String) data.get("property"), data.get("value"));
            System.out.println("LiveServer: hot config " + hotConfig);
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    boolean isBanned(LiveUser user) {
        Long until = bannedUntil.get(user.getName());
        return until != null && until > System.currentTimeMillis();
    }

    boolean isMuted(LiveUser user) {
        Long until = mutedUntil.get(user.getName());
        return until != null && until > System.currentTimeMillis();
    }

    private void announce(LiveUser from, String txt, String codeMessage) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("from", from.toMap());
        payload.put("type", AnnounceListener.AnnounceType.Announce.getCode());
        payload.put("txt", txt);
        payload.put("codemessage", codeMessage);
        server.publish(ChannelDefinition.Announces.getChannelId(), "Announce", payload);
    }
}

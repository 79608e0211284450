package standin.live;

import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.impl.ChannelDefinition;
import com.dorvolio.live.client.impl.ChatImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live chess server: its chat service ("cserv"). It keeps the chat rooms
 * (room ids from the client's ChatImpl), who is in each and what was said there, and passes
 * each line to the room's members.
 */
class ChatDesk {

    private final LiveServer server;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private long lastTextId;

    ChatDesk(LiveServer server) {
        this.server = server;
    }

    /** One chat room. Only the named speakers may write to it when the set is not empty. */
    static class Room {
        final String id;
        final String name;
        final Set<String> speakers = new LinkedHashSet<>();
        final Set<String> members = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        Room(String id, String name) {
            this.id = id;
            this.name = name;
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("name", name);
            map.put("modonly", false);
            map.put("minml", 0L);
            map.put("moderated", false);
            map.put("monitored", false);
            return map;
        }
    }

    void handle(LiveUser user, String tid, Map<String, Object> data) {
        if ("Chat".equals(tid)) {
            chat(user, rooms.get((String) data.get("id")), (String) data.get("txt"));
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    /** The players' room of a new game; each player is told of it and enters it. */
    void openGameRoom(LiveGame game) {
        Room room = new Room(ChatImpl.gameIdToRoomId(game.getId(), UserRoleEnum.Player), "Game " + game.getId());
        for (LiveUser player : game.getPlayers()) {
            room.speakers.add(player.getName());
        }
        rooms.put(room.id, room);
        Map<String, Object> payload = new HashMap<>();
        payload.put("room", room.toMap());
        for (LiveUser player : game.getPlayers()) {
            server.deliver(player, ChannelDefinition.ChatServices, "Room", payload);
        }
    }

    /** A line goes to everyone in the room, with its number, time and speaker. */
    private void chat(LiveUser user, Room room, String txt) {
        if (room == null || txt == null || (!room.speakers.isEmpty() && !room.speakers.contains(user.getName()))) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("id", room.id);
        message.put("txt", txt);
        message.put("txtid", ++lastTextId);
        message.put("dateTime", System.currentTimeMillis());
        message.put("from", user.toMap());
        room.messages.add(message);
        Map<String, Object> payload = new HashMap<>();
        payload.put("message", message);
        server.publish(roomChannel(room.id), "Chat", payload);
    }

    /** Entering or leaving a room (subscribing its channel) is told to the room. */
    void memberChanged(LiveUser user, String roomId, boolean entered) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return;
        }
        if (entered) {
            room.members.add(user.getName());
        } else {
            room.members.remove(user.getName());
        }
        Map<String, Object> member = new HashMap<>();
        member.put("roomid", roomId);
        member.put("uid", user.getName());
        member.put("status", entered);
        Map<String, Object> payload = new HashMap<>();
        payload.put("member", member);
        server.publish(roomChannel(roomId), "MemberStatus", payload);
    }

    static String roomChannel(String roomId) {
        return ChannelDefinition.Chats.getChannelId() + "/" + roomId;
    }
}

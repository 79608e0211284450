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
 * Stand-in for the live chess server: its chat service ("cserv"). It keeps the chat rooms (room
 * ids as the client's ChatImpl reads them: R public, P private, GP/GO game rooms), who is in
 * each and what was said there, passes each line to the room's members, and runs private chats
 * by invitation.
 */
class ChatDesk {

    private final LiveServer server;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private long lastTextId;
    private long lastPrivateRoom;
    private long lastVoiceKey;

    ChatDesk(LiveServer server) {
        this.server = server;
        Room lobby = new Room("R1", "Lobby");
        rooms.put(lobby.id, lobby);
    }

    /** One chat room. Only the named speakers may write to it when the set is not empty. */
    static class Room {
        final String id;
        final String name;
        final Set<String> speakers = new LinkedHashSet<>();
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> invited = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        String head;
        boolean disabled;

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
        Room room = rooms.get((String) data.get("id"));
        LiveUser to = server.getUser((String) data.get("to"));
        if ("Chat".equals(tid)) {
            chat(user, room, (String) data.get("txt"));
        } else if ("QueryPublicRoomInfo".equals(tid)) {
            Map<String, Object> counts = new HashMap<>();
            for (Room publicRoom : rooms.values()) {
                if (publicRoom.id.startsWith("R")) {
                    counts.put(publicRoom.id, (long) publicRoom.members.size());
                }
            }
            Map<String, Object> payload = new HashMap<>();
            payload.put("roommembercounts", counts);
            server.deliver(user.getSession(), ChannelDefinition.Chats.getChannelId(), "PublicRoomInfo", payload);
        } else if ("DisableChat".equals(tid) && room != null && mayModerate(user, room)) {
            room.disabled = true;
            Map<String, Object> payload = new HashMap<>();
            payload.put("id", room.id);
            payload.put("from", user.toMap());
            server.publish(roomChannel(room.id), "DisableChat", payload);
        } else if ("RemoveText".equals(tid) && room != null) {
            removeText(user, room, (Long) data.get("txtid"));
        } else if ("RemoveTextArchive".equals(tid) && to != null) {
            for (Room each : rooms.values()) {
                if ((room == null || room == each) && mayModerate(user, each) && each.messages.removeIf(m -> to.getName().equals(((Map) m.get("from")).get("uid")))) {
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("id", each.id);
                    payload.put("from", user.toMap());
                    payload.put("to", to.toMap());
                    server.publish(roomChannel(each.id), "RemoveTextArchive", payload);
                }
            }
        } else if ("RequestVoiceKey".equals(tid) && room != null && room.members.contains(user.getName())) {
            Map<String, Object> vkey = new HashMap<>();
            vkey.put("id", room.id);
            vkey.put("role", data.get("role"));
            vkey.put("key", room.id + "-" + user.getName() + "-" + (++lastVoiceKey));
            Map<String, Object> payload = new HashMap<>();
            payload.put("vkey", vkey);
            server.deliver(user, ChannelDefinition.ChatServices, "VoiceKey", payload);
        } else if ("ChatRequest".equals(tid) && to != null && to != user && !to.getBlocked().contains(user.getName())) {
            invite(user, room, to);
        } else if ("CancelChatRequest".equals(tid) && room != null && to != null && room.invited.remove(to.getName())) {
            server.deliver(to, ChannelDefinition.ChatServices, "CancelChatRequest", privatePayload(room, user, to, null));
        } else if ("ChatRsvp".equals(tid) && room != null && to != null && room.invited.remove(user.getName())) {
            boolean accepted = Boolean.TRUE.equals(data.get("rsvp"));
            if (accepted) {
                room.speakers.add(user.getName());
                Map<String, Object> payload = new HashMap<>();
                payload.put("room", room.toMap());
                server.deliver(user, ChannelDefinition.ChatServices, "Room", payload);
            }
            server.deliver(to, ChannelDefinition.ChatServices, "ChatRsvp", privatePayload(room, user, to, accepted));
        } else if ("ChatRemove".equals(tid) && room != null && to != null && user.getName().equals(room.head)
                && room.speakers.remove(to.getName())) {
            server.deliver(to, ChannelDefinition.ChatServices, "ChatRemove", privatePayload(room, user, to, null));
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    /**
     * The rooms of a new game: the players' room, of which each player is told and so enters it,
     * and the observers' room, which observers enter by themselves.
     */
    void openGameRoom(LiveGame game) {
        Room observers = new Room(ChatImpl.gameIdToRoomId(game.getId(), UserRoleEnum.Observer), "Game " + game.getId() + " observers");
        rooms.put(observers.id, observers);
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

    /**
     * An invitation to a private chat; without a room a new one is opened, with the inviter at
     * its head, and the inviter enters it.
     */
    private void invite(LiveUser user, Room room, LiveUser to) {
        if (room == null) {
            room = new Room("P" + (++lastPrivateRoom), "Private chat of " + user.getName());
            room.head = user.getName();
            room.speakers.add(user.getName());
            rooms.put(room.id, room);
            Map<String, Object> payload = new HashMap<>();
            payload.put("room", room.toMap());
            server.deliver(user, ChannelDefinition.ChatServices, "Room", payload);
        } else if (!room.speakers.contains(user.getName())) {
            return;
        }
        room.invited.add(to.getName());
        server.deliver(to, ChannelDefinition.ChatServices, "ChatRequest", privatePayload(room, user, to, null));
    }

    private Map<String, Object> privatePayload(Room room, LiveUser from, LiveUser to, Boolean rsvp) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("id", room.id);
        payload.put("from", from.toMap());
        payload.put("to", to.toMap());
        if (rsvp != null) {
            payload.put("rsvp", rsvp);
        }
        payload.put("livemembers", server.getUserDesk().toMaps(room.members));
        LiveUser head = server.getUser(room.head);
        if (head != null) {
            payload.put("head", head.toMap());
        }
        return payload;
    }

    /** The head of a room, or the one who wrote a line, may take it back. */
    private void removeText(LiveUser user, Room room, Long txtId) {
        for (Map<String, Object> message : room.messages) {
            if (message.get("txtid").equals(txtId)
                    && (mayModerate(user, room) || user.getName().equals(((Map) message.get("from")).get("uid")))) {
                room.messages.remove(message);
                Map<String, Object> payload = new HashMap<>();
                payload.put("id", room.id);
                payload.put("from", user.toMap());
                payload.put("txtid", txtId);
                server.publish(roomChannel(room.id), "RemoveText", payload);
                return;
            }
        }
    }

    /** The head of a room, or one of the speakers of a game room, moderates it. */
    private boolean mayModerate(LiveUser user, Room room) {
        return user.getName().equals(room.head) || room.head == null && room.speakers.contains(user.getName());
    }

    /** Subscribing the chat root brings the list of public rooms. */
    void sendPublicRooms(LiveUser user) {
        List<Object> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.id.startsWith("R")) {
                list.add(room.toMap());
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("rooms", list.toArray());
        server.deliver(user.getSession(), ChannelDefinition.Chats.getChannelId(), "RoomList", payload);
    }

    /** A line goes to everyone in the room, with its number, time and speaker. */
    private void chat(LiveUser user, Room room, String txt) {
        if (room == null || txt == null || room.disabled || server.getAdminDesk().isMuted(user) || (!room.speakers.isEmpty() && !room.speakers.contains(user.getName()))) {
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
            Map<String, Object> archive = new HashMap<>();
            archive.put("id", roomId);
            archive.put("messages", room.messages.toArray());
            server.deliver(user.getSession(), roomChannel(roomId), "ChatArchive", archive);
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
        Map<String, Object> members = new HashMap<>();
        members.put("id", roomId);
        members.put("count", (long) room.members.size());
        members.put("livemembers", server.getUserDesk().toMaps(room.members));
        Map<String, Object> list = new HashMap<>();
        list.put("room", members);
        server.publish(roomChannel(roomId), "Members", list);
    }

    static String roomChannel(String roomId) {
        return ChannelDefinition.Chats.getChannelId() + "/" + roomId;
    }
}

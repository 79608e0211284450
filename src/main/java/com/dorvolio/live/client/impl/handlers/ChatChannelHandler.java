/*
 * Turns chat-channel events into calls on the session user's chat listener: room lists, opened
 * rooms, member lists, member status, messages, history, removals, disabling and public room
 * counts. initEventHandlers adds one inner handler per event name to the parent's map. Each
 * handler reads its fields from the event's data map and resolves the chat through the user. Most
 * handlers pass a monitored chat on only when the session user is a monitor. isHandlingPossible
 * blocks every event while no chat listener is set. The static resort helpers turn raw latency
 * data into key-sorted maps of longs that are attached to chat messages.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatMember;
import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientTransportTypeArea;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.ChatMemberImpl;
import com.dorvolio.live.client.impl.ChatMessageImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings({"unchecked"})
public class ChatChannelHandler extends GenericListChannelHandler {
    protected static final String EVENT_MEMBERS = "Members";
    protected static final String EVENT_MEMBER_STATUS = "MemberStatus";
    protected static final String EVENT_CHAT = "Chat";
    protected static final String EVENT_ROOM_LIST = "RoomList";
    protected static final String EVENT_ROOM = "Room";
    protected static final String EVENT_DISABLE_CHAT = "DisableChat";
    protected static final String EVENT_CHAT_ARCHIVE = "ChatArchive";
    protected static final String EVENT_REMOVE_TEXT = "RemoveText";
    protected static final String EVENT_REMOVE_TEXT_ARCHIVE = "RemoveTextArchive";
    protected static final String EVENT_PUBLIC_ROOM_INFO = "PublicRoomInfo";

    // Builds a map from transport-type area to a latency map. Each string key is parsed into an
    // area, each value goes through resortLatenciesMap, so an inner map may be null, and entries
    // are ordered by the comparator below. Returns null when the input is null or not a Map, and
    // an empty map when the input map is empty.
    protected static Map<ClientTransportTypeArea, Map<Long, Long>> resortSplitLatenciesMap(Object latencies) {
        Map<ClientTransportTypeArea, Map<Long, Long>> rv = null;

        if (latencies != null && latencies instanceof Map) {
            // US areas first, then ordered by transport type
            rv = new TreeMap<ClientTransportTypeArea, Map<Long, Long>>(new Comparator<ClientTransportTypeArea>() {
                public int compare(ClientTransportTypeArea o1, ClientTransportTypeArea o2) {
                    // Areas with the same US flag are ordered by transport type; otherwise the US
                    // area sorts first. Two areas with the same flag and the same type compare as
                    // equal, so the TreeMap keeps only the value put last for them.
                    return (o1.isUs() == o2.isUs()) ?
                            o1.getClientTransportType().compareTo(o2.getClientTransportType()) :
                            (o1.isUs() ? -1 : 1);
                }
            });
            // The cast is unchecked. A key that is not a String fails with ClassCastException when
            // the loop passes it to fromString.
            Map<String, Map<Long, Long>> latenciesMap = (Map) latencies;

            for (Map.Entry<String, Map<Long, Long>> latencySubsetEntry : latenciesMap.entrySet()) {
                ClientTransportTypeArea latencySubsetCode = ClientTransportTypeArea.fromString(latencySubsetEntry.getKey());
                Map<Long, Long> latencySubset = resortLatenciesMap(latencySubsetEntry.getValue());
                rv.put(latencySubsetCode, latencySubset);
            }
        }

        return rv;
    }


    /**
     * Prepares {@link Map} of latencies sorted by key.
     *
     * @param latencies object represented by {@link Map}
     * @return prepared {@link Map} or <code>null</code>
     */
    @SuppressWarnings({"unchecked"})
    protected static Map<Long, Long> resortLatenciesMap(Object latencies) {
        Map<Long, Long> latenciesMap = null;

        if (latencies != null && latencies instanceof Map) {
            // A TreeMap keeps entries in ascending numeric key order, whatever order the input map
            // had.
            latenciesMap = new TreeMap<Long, Long>();
            Map<?, ?> map = (Map) latencies;

            for (Map.Entry<?, ?> me : map.entrySet()) {
                Object key = me.getKey();
                Object value = me.getValue();

                // Entries with a null key or value are skipped. Other keys and values are used
                // as-is when already Long, or else parsed from toString; for example, the string
                // key "250" with the Integer value 3 becomes 250L -> 3L. Non-numeric text throws
                // NumberFormatException, which is not caught here.
                if (key != null && value != null) {
                    latenciesMap.put(
                            key instanceof Long ? (Long) key : Long.parseLong(key.toString()),
                            value instanceof Long ? (Long) value : Long.parseLong(value.toString())
                    );
                }
            }

            // An input with no usable entries gives null rather than an empty map, so callers see
            // null both for absent latencies and for empty ones.
            if (latenciesMap.isEmpty()) {
                latenciesMap = null;
            }
        }

        return latenciesMap;
    }

    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        // Requiring a chat listener here lets the removal handlers below call it without their own
        // null check.
        return super.isHandlingPossible(channelId, user, data) && user.getChatListener() != null;
    }

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_ROOM_LIST, new RoomListEventHandler());
        rv.put(EVENT_ROOM, new RoomEventHandler());
        rv.put(EVENT_MEMBERS, new MembersEventHandler());
        rv.put(EVENT_MEMBER_STATUS, new MemberStatusEventHandler());
        rv.put(EVENT_CHAT, new ChatEventHandler());
        rv.put(EVENT_DISABLE_CHAT, new DisableChatEventHandler());
        rv.put(EVENT_CHAT_ARCHIVE, new ChatArchiveEventHandler());
        rv.put(EVENT_REMOVE_TEXT, new RemoveTextEventHandler());
        rv.put(EVENT_REMOVE_TEXT_ARCHIVE, new RemoveTextArchiveEventHandler());
        rv.put(EVENT_PUBLIC_ROOM_INFO, new PublicRoomInfoHandler());
        return rv;
    }

    // This channel supplies no pagination listener.
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        return null;
    }

    /**
     * Handles message in the following format:
     * [[ "PublicRoomInfo", "0", {
     * "roommembercounts":
     * { "844257": 2, "844258": 2, "844254": 1 }
     * } ]]
     */
    protected class PublicRoomInfoHandler extends GenericEventHandler {

        @Override
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            if (user.getChatListener() != null) {
                // Each key is cast to String and each count to Long, then narrowed with intValue.
                // For example, "844257": 2 becomes "844257" -> 2. A key of another type, or a null
                // count, throws.
                Map<?, ?> roommembercounts = (Map) data.get("roommembercounts");
                if (roommembercounts != null) {
                    Map<String, Integer> memberCounts = new HashMap<String, Integer>();
                    for (Map.Entry<?, ?> entry : roommembercounts.entrySet()) {
                        String roomId = (String) entry.getKey();
                        Long memberCount = (Long) entry.getValue();
                        memberCounts.put(roomId, memberCount.intValue());
                    }
                    // A missing "roommembercounts" produces no call, while an empty one produces a
                    // call with an empty map.
                    user.getChatListener().onPublicChatInfoReceived(memberCounts);
                }
            }
        }
    }


    /**
     * Handles removal of all messages of the "to" user in a chat, done by the "from" user.
     */
    protected class RemoveTextArchiveEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");

            Map from = (Map) data.get("from");
            Map to = (Map) data.get("to");

            Chat chat = user.getChatById(id);
            UserImpl fromUser = from != null ? ParseUtils.parseUser(from) : null;
            UserImpl toUser = to != null ? ParseUtils.parseUser(to) : null;

            // The event is ignored when the chat is unknown to the user or "to" is missing.
            if (chat != null && toUser != null) {
                // When the remover or target is the session user, the SystemUserImpl itself is
                // passed instead of the parsed copy. A missing "from" leaves remover null.
                UserImpl remover = user.getUsername().equals(fromUser != null ? fromUser.getUsername() : null) ? user : fromUser;
                // The same substitution applies to the author whose messages were removed.
                UserImpl author = user.getUsername().equals(toUser.getUsername()) ? user : toUser;
                user.getChatListener().onUserMessagesRemoved(chat, remover, author);
            }
        }
    }

    /**
     * Handles removal of a single chat message identified by "txtid".
     */
    protected class RemoveTextEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            Map from = (Map) data.get("from");
            Long txtid = (Long) data.get("txtid");

            Chat chat = user.getChatById(id);
            UserImpl fromUser = from != null ? ParseUtils.parseUser(from) : null;

            // The chat, the remover and the text id must all be present; otherwise the event is
            // ignored.
            if (chat != null && fromUser != null && txtid != null) {
                // When the session user removed the message, the user object itself stands in for
                // the parsed copy.
                UserImpl remover = user.getUsername().equals(fromUser.getUsername()) ? user : fromUser;
                user.getChatListener().onMessageRemoved(chat, remover, txtid);
            }
        }
    }

    /**
     * Handles chat history: "messages" holds entries with "txtid", "dateTime", "from" and "txt".
     */
    protected class ChatArchiveEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            // A known chat requires "messages" to be present, because iterating a null array below
            // throws.
            Object[] messages = (Object[]) data.get("messages");

            Chat chat = user.getChatById(id);
            // One "vulgar" flag from the event applies to every archived message, and null counts
            // as false.
            Boolean vulgar = (Boolean) data.get("vulgar");

            if (chat != null) {
                LinkedList<ChatMessage> chatMessages = new LinkedList<ChatMessage>();
                for (Object message : messages) {
                    Map m = (Map) message;
                    Long txtid = (Long) m.get("txtid");
                    Long time = (Long) m.get("dateTime");
                    // dateTime is taken as milliseconds since the epoch, as java.util.Date
                    // expects; a missing value fails on unboxing.
                    Date dateTime = new Date(time);

                    UserImpl from = ParseUtils.parseUser(m.get("from"));
                    String txt = (String) m.get("txt");

                    // Messages written by a monitor user are kept only when the session user is
                    // also a monitor.
                    if (!from.isMonitor() || user.isMonitor()) {
                        chatMessages.add(new ChatMessageImpl(
                                txtid,
                                dateTime,
                                from,
                                txt,
                                vulgar != null && vulgar
                        ));
                    }
                }
                // A monitored chat's history goes only to a monitor user; for anyone else the
                // filtered list is built and then dropped.
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        user.getChatListener().onMessageHistoryReceived(chat, chatMessages);
                    }
                }
            }
        }
    }

    /**
     * Handles message in the following format:
     * ["DisableChat","&lt;chat id&gt;",
     * {"from": "&lt;username&gt;",
     * "id": "&lt;chat id&gt;"
     * }
     * ]
     */
    protected class DisableChatEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            String id = (String) data.get("id");
            Chat chat = user.getChatById(id);
            // "from" is parsed before the chat is checked and is dereferenced below, so the event
            // needs a sender whenever the chat is known.
            UserImpl from = ParseUtils.parseUser(data.get("from"));

            if (chat != null) {
                // When the session user disabled the chat, the user object itself is wrapped as
                // the member, keyed by its username.
                UserImpl disabler = user.getUsername().equals(from.getUsername()) ? user : from;
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        user.getChatListener().onChatDisabled(chat, new ChatMemberImpl(disabler.getUsername(), disabler));
                    }
                }
            }
        }
    }


    /**
     * Handles a single chat message, including optional latency statistics.
     */
    protected class ChatEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // The fields come from the nested "message" map, not from data itself, and the chat id
            // is that map's "id" entry.
            Map message = (Map) data.get("message");
            String id = (String) message.get("id");
            String txt = (String) message.get("txt");
            Long txtid = (Long) message.get("txtid");
            Long time = (Long) message.get("dateTime");
            Date dateTime = new Date(time);

            UserImpl from = ParseUtils.parseUser(message.get("from"));
            Boolean vulgar = (Boolean) message.get("vulgar");
            Object latencies = message.get("latencies");
            Object uslatencies = message.get("uslatencies");
            Object movelatencies = message.get("movelatencies");
            Object usmovelatencies = message.get("usmovelatencies");
            Object splitmovelatencies = message.get("splitmovelatencies");

            // Each latency field becomes a sorted map or null. These are computed before the chat
            // lookup, so a malformed number throws even for an unknown chat.
            Map<Long, Long> latenciesMap = resortLatenciesMap(latencies);
            Map<Long, Long> usLatenciesMap = resortLatenciesMap(uslatencies);
            Map<Long, Long> moveLatenciesMap = resortLatenciesMap(movelatencies);
            Map<Long, Long> usMoveLatenciesMap = resortLatenciesMap(usmovelatencies);
            Map<ClientTransportTypeArea, Map<Long, Long>> splitMoveLatenciesMap = resortSplitLatenciesMap(splitmovelatencies);

            Chat chat = user.getChatById(id);

            if (chat != null) {
                // A monitored chat's message reaches only a monitor user; others never see it.
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        user.getChatListener().onMessageReceived(
                                chat,
                                new ChatMessageImpl(
                                        txtid,
                                        dateTime,
                                        from,
                                        txt,
                                        vulgar != null && vulgar,
                                        latenciesMap,
                                        usLatenciesMap,
                                        moveLatenciesMap,
                                        usMoveLatenciesMap,
                                        splitMoveLatenciesMap
                                )
                        );
                    }
                }
            }
        }
    }

    protected class MembersEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // "room" is required. "count" is the server's member total, and when it is absent the
            // number of parsed live members is reported instead.
            Map map = (Map) data.get("room");
            String id = (String) map.get("id");
            Long count = (Long) map.get("count");
            Object[] liveMembers = (Object[]) map.get("livemembers");
            Object head = map.get("head");
            UserImpl headUser = head != null ? ParseUtils.parseUser(head) : null;

            Chat chat = user.getChatById(id);
            if (chat != null) {
                List<ChatMember> members = new ArrayList<ChatMember>();
                if (liveMembers != null) {
                    for (Object liveMember : liveMembers) {
                        UserImpl member = ParseUtils.parseUser(liveMember);
                        if (member != null) {
                            // isHead is null rather than false when the room reports no head.
                            // Otherwise it is true only for the member whose username matches the
                            // head's.
                            Boolean isHead = headUser != null ? member.getUsername().equals(headUser.getUsername()) : null;
                            members.add(new ChatMemberImpl(
                                    member.getUsername(),
                                    member,
                                    isHead
                            ));
                        }
                    }
                }

                // The head is also passed separately as a member flagged as head, whether or not
                // it appears in "livemembers".
                ChatMemberImpl headMember = headUser != null ?
                        new ChatMemberImpl(headUser.getUsername(), headUser, true) :
                        null;
                if (!chat.isMonitored() || user.isMonitor()) {
                    if (user.getChatListener() != null) {
                        user.getChatListener().onMembersListReceived(
                                chat,
                                count != null ? count.intValue() : members.size(),
                                members,
                                headMember
                        );
                    }
                }
            }
        }
    }

    protected class MemberStatusEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl currentUser, Map data, String eventId) throws HandlerException {
            Map member = (Map) data.get("member");
            String id = (String) member.get("roomid");
            String uid = (String) member.get("uid");
            Boolean status = (Boolean) member.get("status");
            Boolean head = (Boolean) member.get("head");
            Chat chat = currentUser.getChatById(id);
            // An unknown room id still gets a ChatImpl whose id and name are both the room id,
            // with its game found from that id. This way enter and exit events for rooms missing
            // from the user's chats still reach the listener.
            if (chat == null) {
                chat = new ChatImpl(id, id, currentUser, currentUser.findGameById(ChatImpl.roomIdToGameId(id)));
            }

            // status true means the member entered and false means they left; a missing status
            // fails on unboxing.
            if (status) {
                // The session user's own entry updates its chat state before the listener is told.
                if (currentUser.getUsername().equals(uid)) {
                    currentUser.notifyChatEntered(chat);
                }

                if (!chat.isMonitored() || currentUser.isMonitor()) {
                    if (currentUser.getChatListener() != null) {
                        currentUser.getChatListener().onChatEntered(chat, new ChatMemberImpl(uid, head));
                    }
                }
            } else {
                // Likewise, the session user's own exit is recorded by chat id before the listener
                // is told.
                if (currentUser.getUsername().equals(uid)) {
                    currentUser.notifyChatExited(chat.getId());
                }

                if (!chat.isMonitored() || currentUser.isMonitor()) {
                    if (currentUser.getChatListener() != null) {
                        currentUser.getChatListener().onChatExited(chat, new ChatMemberImpl(uid, head));
                    }
                }
            }
        }
    }

    protected class RoomEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object roomValue = data.get("room");
            // A missing or non-map room throws HandlerException for this event instead of being
            // ignored.
            if (roomValue == null || !(roomValue instanceof Map)) {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_ROOM));
            }

            // The parsed chat is not looked up in the user's existing chats before it is reported
            // as opened.
            Chat chat = ParseUtils.parseChat(roomValue, user);

            if (!chat.isMonitored() || user.isMonitor()) {
                if (user.getChatListener() != null) {
                    user.getChatListener().onChatOpened(chat);
                }
            }
        }
    }

    protected class RoomListEventHandler extends GenericListEventHandler<ChatImpl> {

        /**
         * This handler overrides handleEvent directly, so the list is processed only when the user
         * supports public or group chats; otherwise the event is ignored.
         */
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            if (user.getSupportedClientFeatures().contains(ClientFeature.PublicChats) ||
                    user.getSupportedClientFeatures().contains(ClientFeature.GroupChats)) {
                Map<String, ChatImpl> chatMap =
                        doHandleEvent(channelId, user, data, EVENT_ROOM_LIST, "rooms");
                // A null map from the generic list parsing means nothing is reported.
                if (chatMap != null) {
                    ArrayList<ChatImpl> chats = new ArrayList<ChatImpl>(chatMap.values());
                    // A monitor user automatically enters each monitored chat. For anyone else,
                    // monitored chats are removed through the iterator, which keeps the loop
                    // valid. Unmonitored chats pass through unchanged.
                    for (Iterator<ChatImpl> chatsIt = chats.iterator(); chatsIt.hasNext();) {
                        ChatImpl chat = chatsIt.next();
                        if (chat.isMonitored()) {
                            if (user.isMonitor()) {
                                user.enterChat(chat);
                            } else {
                                chatsIt.remove();
                            }
                        }
                    }
                    // The listener receives the filtered copy, not the parsed map's values.
                    if (user.getChatListener() != null) {
                        user.getChatListener().onPublicChatListReceived(chats);
                    }
                }
            }
        }

        /**
         * Builds each chat entry with the static helper shared with the service chat handler, so
         * both channels create chats the same way.
         */
        public ChatImpl createEntityFromObjectAndPutToMap(Map<String, ChatImpl> chatMap,
                                                          Object entity,
                                                          SystemUserImpl user,
                                                          String errMsg) {
            return ServiceChatChannelHandler.doCreateChatFromObjectAndPutToMap(chatMap, entity, user, errMsg);
        }
    }
}

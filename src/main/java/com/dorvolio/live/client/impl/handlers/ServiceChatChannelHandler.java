/*
 * Turns incoming service chat events into changes on the current user and calls to its chat
 * listener. initEventHandlers maps each event name to an inner handler. Room and room-list events
 * parse chats and enter them, and isChatEnabled checks the user's supported client features before
 * a chat is entered. Invitation, cancellation, reply and removal events share one parser. It
 * builds a bare chat, its sender, its recipient and its live member list, then hands them to a
 * subclass's postHandle, which picks the listener callback.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatMember;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.VoiceRole;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.ChatMemberImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceChatChannelHandler extends GenericListChannelHandler {

    // --- IN events
    protected static final String EVENT_ROOM = "Room";
    /**
     * Event names used as keys in the handler map built by initEventHandlers; each key selects the
     * handler for events of that name.
     */
    protected static final String EVENT_ROOM_LIST = "RoomList";
    protected static final String EVENT_CHAT_REQUEST = "ChatRequest";
    protected static final String EVENT_CANCEL_CHAT_REQUEST = "CancelChatRequest";
    protected static final String EVENT_CHAT_RSVP = "ChatRsvp";
    protected static final String EVENT_CHAT_REMOVE = "ChatRemove";
    protected static final String EVENT_VOICE_KEY = "VoiceKey";
    // --- End of IN events

    private static void filterChats(Collection<ChatImpl> chats, SystemUserImpl user) {
        // Removes, through the iterator so the collection can be changed during the loop, every
        // chat that isChatEnabled rejects; the caller's collection is edited in place.
        for (Iterator<ChatImpl> cit = chats.iterator(); cit.hasNext();) {
            ChatImpl chat = cit.next();
            if (!isChatEnabled(chat, user)) {
                cit.remove();
            }
        }
    }

    /**
     * Returns whether the user's client may be given this chat. Checks run in order and the first
     * failing one rejects: no GenericChatSupport, the id "R0", a monitored chat, then a Public,
     * ChessGroup or Private room whose matching feature is missing. A game room passes only if its
     * game is found among the user's played games, looked up only with GenericGameSupport or
     * MultiGames, or among its observed games, looked up only with GameObserve or
     * MultiGameObserve. Tournament and Examine rooms then need their own features.
     */
    private static boolean isChatEnabled(ChatImpl chat, SystemUserImpl user) {
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        boolean genericChatSupportDisabled = !features.contains(ClientFeature.GenericChatSupport);
        boolean publicChatsDisabled = !(features.contains(ClientFeature.PublicChats));
        boolean groupChatsDisabled = !(features.contains(ClientFeature.GroupChats));
        boolean privateChatsDisabled = !(features.contains(ClientFeature.PrivateChats));
        boolean genericGameSupport = features.contains(ClientFeature.GenericGameSupport);
        boolean multiGames = features.contains(ClientFeature.MultiGames);
        boolean gameObserve = features.contains(ClientFeature.GameObserve);
        boolean multiGameObserve = features.contains(ClientFeature.MultiGameObserve);
        boolean tournamentsDisabled = !(features.contains(ClientFeature.Tournaments));
        boolean examineBoardsDisabled = !(features.contains(ClientFeature.ExamineBoards));

        String chatId = chat.getId();
        if (genericChatSupportDisabled) {
            return false;
        } else if ("R0".equals(chatId)) {
            return false;
        } else if (chat.isMonitored()) {
            return false;
        } else if (chat.getRoomType() == Chat.RoomType.Public && publicChatsDisabled) {
            return false;
        } else if (chat.getRoomType() == Chat.RoomType.ChessGroup && groupChatsDisabled) {
            return false;
        } else if ((chat.getRoomType() == Chat.RoomType.Private && privateChatsDisabled)) {
            return false;
        }
        // Example: a client with GameObserve but neither GenericGameSupport nor MultiGames skips
        // the played-game lookup, so a game room for a game it plays but does not observe is
        // rejected.
        if (chat.isGameRoom()) {
            Long gameId = ChatImpl.roomIdToGameId(chatId);
            GameImpl game = null;
            if (genericGameSupport || multiGames) {
                game = user.getPlayedGameById(gameId);
            }
            if (game == null && (gameObserve || multiGameObserve)) {
                game = user.getObservedGameById(gameId);
            }
            if (game == null) {
                return false;
            }
        }
        if ((chat.getRoomType() == Chat.RoomType.Tournament && tournamentsDisabled)) {
            return false;
        } else if ((chat.getRoomType() == Chat.RoomType.Examine && examineBoardsDisabled)) {
            return false;
        }
        return true;
    }

    /**
     * Reports false whenever the user has no chat listener, whatever the base check says.
     */
    protected boolean isHandlingPossible(String channelId, SystemUserImpl user, Object data) {
        return super.isHandlingPossible(channelId, user, data) && user.getChatListener() != null;
    }

    /**
     * Adds this channel's handlers to the base map; a name already in the base map is replaced by
     * the put.
     */
    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_ROOM, new RoomEventHandler());
        rv.put(EVENT_ROOM_LIST, new RoomListEventHandler());
        rv.put(EVENT_CHAT_REQUEST, new ChatRequestEventHandler());
        rv.put(EVENT_CANCEL_CHAT_REQUEST, new CancelChatRequestEventHandler());
        rv.put(EVENT_CHAT_RSVP, new ChatRsvpEventHandler());
        rv.put(EVENT_CHAT_REMOVE, new ChatRemoveEventHandler());
        rv.put(EVENT_VOICE_KEY, new VoiceKeyEventHandler());

        return rv;
    }

    /**
     * Supplies no pagination listener for this channel.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl currentUser) {
        return null;
    }

    /**
     * Parses one chat and, when chatMap is not null, stores it under its id, so a later chat with
     * the same id replaces the earlier one. Any exception from parsing or storing is wrapped in a
     * HandlerException carrying errMsg.
     */
    protected static ChatImpl doCreateChatFromObjectAndPutToMap(Map<String, ChatImpl> chatMap,
                                                                Object theObject, SystemUserImpl currentUser, String errMsg) {
        ChatImpl rv;
        try {
            rv = ParseUtils.parseChat(theObject, currentUser);
            if (chatMap != null) {
                chatMap.put(rv.getId(), rv);
            }
        } catch (Exception x) {
            throw new HandlerException(errMsg, x);
        }
        return rv;
    }


    protected class RoomEventHandler extends GenericEventHandler {
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // The event must carry a map under "room"; anything else fails with a formatted error
            // for this channel and event.
            Object roomValue = data.get("room");
            if (roomValue == null || !(roomValue instanceof Map)) {
                throw new HandlerException(formatErrorMessage(channelId, EVENT_ROOM));
            }
            ChatImpl chat = ParseUtils.parseChat(roomValue, user);

            // A chat the client cannot support is dropped without notice instead of being entered.
            if (isChatEnabled(chat, user)) {
                user.enterChat(chat);
            }
        }
    }

    protected class RoomListEventHandler extends GenericListEventHandler<ChatImpl> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // Chats arrive keyed by id from the inherited list parsing of the "rooms" entry; a
            // null result means nothing is entered.
            Map<String, ChatImpl> chatMap = doHandleEvent(channelId, user, data, EVENT_ROOM_LIST, "rooms");
            if (chatMap != null) {
                // Copied into a new list so the filtering below removes from the copy, not from
                // chatMap.
                Collection<ChatImpl> chats = new ArrayList<ChatImpl>(chatMap.values());
                // Only a listener that returns true keeps every chat; a missing listener counts as
                // false.
                boolean visible = user.getChatListener() != null && user.getChatListener().onSubscribedChatListReceived(chats);
                if (!visible) {
                    // unless the listener accepted the list, drop the chats the client does not support
                    filterChats(chats, user);
                }
                // Each remaining chat is entered in list order.
                for (ChatImpl chat : chats) {
                    user.enterChat(chat);
                }
            }
        }

        /**
         * Delegates to the shared helper so list items are keyed by chat id.
         */
        public ChatImpl createEntityFromObjectAndPutToMap(Map<String, ChatImpl> chatMap, Object entity, SystemUserImpl user, String errMsg) {
            return doCreateChatFromObjectAndPutToMap(chatMap, entity, user, errMsg);
        }
    }

    protected class VoiceKeyEventHandler extends GenericEventHandler {

        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {

            // The "vkey" map must be present with string id, role and key entries; a missing map
            // throws when it is read.
            Map vkey = (Map) data.get("vkey");
            String roomid = (String) vkey.get("id");
            String role = (String) vkey.get("role");
            String key = (String) vkey.get("key");

            // A room the user has not entered still gets its key delivered, on a new chat holding
            // only the id; that chat is not entered.
            Chat chat = user.getChatById(roomid);
            if (chat == null) {
                Constants.LOG.warn("Chat is not entered, creating a fictive one: username=" + user.getUsername() +
                        ", roomId=" + roomid);
                chat = new ChatImpl(roomid);
            }

            if (user.getChatListener() != null) {
                // The role string is turned into a VoiceRole before the listener is called.
                user.getChatListener().onVoiceKeyReceived(chat, VoiceRole.getInstance(role), key);
            }
        }

    }

    protected class ChatRequestEventHandler extends GenericPrivateChatEventHandler {

        @Override
        protected void postHandle(SystemUserImpl user, Map data, String eventId, User from,
                                  User to, Chat chat, Boolean rsvp, List<ChatMember> livemembers,
                                  ChatMember headMember) {
            // Only invitations pass on the recipient, the live members and the head member; the
            // other private chat events pass just the chat and the sender.
            user.getChatListener().onInvitedToPrivateChat(chat, from, to, livemembers, headMember);
        }
    }

    protected class CancelChatRequestEventHandler extends GenericPrivateChatEventHandler {

        @Override
        protected void postHandle(SystemUserImpl user, Map data, String eventId, User from,
                                  User to, Chat chat, Boolean rsvp, List<ChatMember> livemembers,
                                  ChatMember headMember) {
            user.getChatListener().onPrivateChatInvitationCancelled(chat, from);
        }
    }

    protected class ChatRsvpEventHandler extends GenericPrivateChatEventHandler {

        @Override
        protected void postHandle(SystemUserImpl user, Map data, String eventId, User from,
                                  User to, Chat chat, Boolean rsvp, List<ChatMember> livemembers,
                                  ChatMember headMember) {
            // A reply must carry rsvp: a missing value throws instead of being read as a refusal.
            if (rsvp == null) {
                throw new HandlerException("rsvp is null");
            }
            if (rsvp) {
                user.getChatListener().onPrivateChatInvitationAccepted(chat, from);
            } else {
                user.getChatListener().onPrivateChatInvitationRejected(chat, from);
            }
        }
    }

    protected class ChatRemoveEventHandler extends GenericPrivateChatEventHandler {

        @Override
        protected void postHandle(SystemUserImpl user, Map data, String eventId, User from,
                                  User to, Chat chat, Boolean rsvp, List<ChatMember> livemembers,
                                  ChatMember headMember) {
            user.getChatListener().onRemovedFromPrivateChat(chat, from);
        }
    }

    /**
     * Parses the fields shared by private chat events and hands them to postHandle. Only id is
     * required; a missing from, to, head or rsvp becomes null, and missing livemembers becomes an
     * empty list. The chat passed on is a new ChatImpl holding only the id, not one looked up
     * among the user's entered chats.
     */
    protected abstract class GenericPrivateChatEventHandler extends GenericEventHandler {

        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object from = data.get("from");
            Object to = data.get("to");
            String id = (String) data.get("id");
            Boolean rsvp = (Boolean) data.get("rsvp");
            Object[] livemembers = (Object[]) data.get("livemembers");
            Object head = data.get("head");

            UserImpl headUser;
            if (head != null) {
                headUser = ParseUtils.parseUser(head);
            } else {
                headUser = null;
            }
            User fromUser;
            if (from != null) {
                fromUser = ParseUtils.parseUser(from);
            } else {
                fromUser = null;
            }
            User toUser;
            if (to != null) {
                toUser = ParseUtils.parseUser(to);
            } else {
                toUser = null;
            }
            // The id check comes after the users are parsed, so a malformed user entry fails
            // before a missing id is reported.
            if (id == null) {
                throw new HandlerException("id is null");
            }
            Chat chat = new ChatImpl(id);

            List<ChatMember> members = new ArrayList<ChatMember>();
            if (livemembers != null) {
                for (Object liveMember : livemembers) {
                    UserImpl member = ParseUtils.parseUser(liveMember);
                    // Entries that parse to null are skipped.
                    if (member != null) {
                        Boolean isHead;
                        // Example: with head "ann" and members "ann" and "bob", isHead is true for
                        // ann and false for bob; with no head every member gets null rather than
                        // false.
                        if (headUser != null) {
                            isHead = member.getUsername().equals(headUser.getUsername());
                        } else {
                            isHead = null;
                        }
                        members.add(new ChatMemberImpl(member.getUsername(), member, isHead));
                    }
                }
            }
            // The head is also passed as its own member with isHead true, or null when absent.
            postHandle(user, data, eventId, fromUser, toUser, chat, rsvp, members, headUser != null ? new ChatMemberImpl(headUser.getUsername(), headUser, true) : null);
        }

        protected abstract void postHandle(SystemUserImpl user, Map data, String eventId,
                                           User from, User to, Chat chat,
                                           Boolean rsvp, List<ChatMember> livemembers,
                                           ChatMember headMember);
    }
}

package com.dorvolio.live.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Receives chat rooms, their members and messages.
 */
public interface ChatListener {

    /**
     * @param memberCounts the member count of each public room, by room id
     */
    void onPublicChatInfoReceived(Map<String, Integer> memberCounts);

    void onPublicChatListReceived(List<? extends Chat> chats);

    /**
     * @return true to keep the rooms; false lets the client drop those it cannot show
     */
    boolean onSubscribedChatListReceived(Collection<? extends Chat> chats);

    void onChatOpened(Chat chat);

    void onChatEntered(Chat chat, ChatMember member);

    void onChatExited(Chat chat, ChatMember member);

    void onChatDisabled(Chat chat, ChatMember by);

    /**
     * @param count the number of members, live or not
     * @param head  the room's head, or null
     */
    void onMembersListReceived(Chat chat, int count, List<ChatMember> members, ChatMember head);

    void onMessageReceived(Chat chat, ChatMessage message);

    void onMessageHistoryReceived(Chat chat, List<ChatMessage> messages);

    void onMessageRemoved(Chat chat, User by, Long messageId);

    /**
     * @param by the user who removed them, or null
     */
    void onUserMessagesRemoved(Chat chat, User by, User author);

    void onVoiceKeyReceived(Chat chat, VoiceRole role, String key);

    void onInvitedToPrivateChat(Chat chat, User from, User to, List<ChatMember> members, ChatMember head);

    void onPrivateChatInvitationCancelled(Chat chat, User by);

    void onPrivateChatInvitationAccepted(Chat chat, User by);

    void onPrivateChatInvitationRejected(Chat chat, User by);

    void onRemovedFromPrivateChat(Chat chat, User by);
}

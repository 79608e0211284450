package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.impl.handlers.AnnounceChannelHandler;
import com.dorvolio.live.client.impl.handlers.ChatChannelHandler;
import com.dorvolio.live.client.impl.handlers.ExamineChannelHandler;
import com.dorvolio.live.client.impl.handlers.GameChannelHandler;
import com.dorvolio.live.client.impl.handlers.GenericMultiEventChannelHandler;
import com.dorvolio.live.client.impl.handlers.PingChannelHandler;
import com.dorvolio.live.client.impl.handlers.PublicAdminChannelHandler;
import com.dorvolio.live.client.impl.handlers.PublicEventChannelHandler;
import com.dorvolio.live.client.impl.handlers.SeekListChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceAdminChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceChatChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceExamineChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceGameChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceTournamentChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceUserChannelHandler;
import com.dorvolio.live.client.impl.handlers.TournamentChannelHandler;
import com.dorvolio.live.client.impl.handlers.UserListChannelHandler;

/**
 * The Bayeux channels of the live server, each with the handler of the messages received on it.
 * The channel id is the base of every full channel id built from it: a subchannel suffix such as
 * "-b", then "/p" and a page, or "/" and an item id ("/users-b/p2", "/games/123"). Requests are
 * published on UserServices; the other service channels carry the replies.
 */
public enum ChannelDefinition {

    Users("/users", new UserListChannelHandler()),

    Seeks("/seeks", new SeekListChannelHandler()),

    FastSeeks("/fastseeks", new SeekListChannelHandler()),

    Games("/games", new GameChannelHandler()),

    ExamineBoards("/examine", new ExamineChannelHandler()),

    Events("/events", new PublicEventChannelHandler()),

    UserServices("/service/user", new ServiceUserChannelHandler()),

    GameServices("/service/game", new ServiceGameChannelHandler()),

    ChatServices("/service/chat", new ServiceChatChannelHandler()),

    ExamineServices("/service/examine", new ServiceExamineChannelHandler()),

    TournamentServices("/service/tournament", new ServiceTournamentChannelHandler()),

    AdminServices("/service/admin", new ServiceAdminChannelHandler()),

    Admins("/admin", new PublicAdminChannelHandler()),

    Pings("/service/ping", new PingChannelHandler()),

    Chats("/chat", new ChatChannelHandler()),

    Announces("/announce", new AnnounceChannelHandler()),

    Tournaments("/tournament", new TournamentChannelHandler());

    private final String channelId;
    private final GenericMultiEventChannelHandler handler;

    ChannelDefinition(String channelId, GenericMultiEventChannelHandler handler) {
        this.channelId = channelId;
        this.handler = handler;
    }

    public String getChannelId() {
        return channelId;
    }

    public GenericMultiEventChannelHandler getHandler() {
        return handler;
    }

    /**
     * The channel a full channel id was built from, or null for an unknown id. The base id must be
     * followed by the end, "-" or "/", so "/fastseeks" is never taken for "/seeks"; the longest
     * matching base wins.
     */
    public static ChannelDefinition forChannel(String fullChannelId) {
        ChannelDefinition rv = null;
        for (ChannelDefinition definition : values()) {
            String id = definition.channelId;
            if (fullChannelId.startsWith(id) && (fullChannelId.length() == id.length() ||
                    fullChannelId.charAt(id.length()) == '-' || fullChannelId.charAt(id.length()) == '/')) {
                if (rv == null || id.length() > rv.channelId.length()) {
                    rv = definition;
                }
            }
        }
        return rv;
    }
}

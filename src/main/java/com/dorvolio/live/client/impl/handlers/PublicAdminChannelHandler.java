/*
 * Builds this channel's event table by registering one AdminMessageHandler per admin message type;
 * each handler parses the payload for its own type and passes the sender, target, reason, text and
 * period to the user's admin event listener. Splitting messages into events and dispatching them
 * by name are inherited from GenericMultiEventChannelHandler.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Map;

/**
 * Handles the public admin channel: each admin message (Warn, Mute, Kick, Ban) goes to the admin
 * event listener.
 */
public class PublicAdminChannelHandler extends GenericMultiEventChannelHandler {

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        // Each key is the toString value of its type, so an incoming event name must match it
        // exactly; a name with no match goes to handleUnsupported.
        for (LiveChessClient.AdminMessageType type : LiveChessClient.AdminMessageType.values()) {
            rv.put(type.toString(), new AdminMessageHandler(type));
        }
        return rv;
    }

    /**
     * Handles the admin messages of one type.
     */
    public static class AdminMessageHandler extends GenericEventHandler {

        protected final LiveChessClient.AdminMessageType messageType;

        public AdminMessageHandler(LiveChessClient.AdminMessageType messageType) {
            this.messageType = messageType;
        }

        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // Parsing runs before the listener check, so it happens whether or not a listener is
            // set.
            ParseUtils.AdminMessage m = ParseUtils.parseAdminMessage(data, messageType);
            if (user.getAdminEventListener() != null) {
                user.getAdminEventListener().onAdminMessageReceived(m.getSender(), m.getTarget(), messageType,
                        m.getReason(), m.getTxt(), m.getPeriod());
            }
        }
    }
}

/*
 * Routes the "Announce" event of a multi-event channel to an inner handler, which reads the
 * sender, type, text, code message and attached object from the event's data map and passes them
 * to the session user's announce listener. initEventHandlers adds this handler to the parent's map
 * of event names to handlers, so the parent's handlers stay registered.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.AnnounceListener;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.Map;

@SuppressWarnings({"unchecked"})
public class AnnounceChannelHandler extends GenericMultiEventChannelHandler {
    protected static final String EVENT_ANNOUNCE = "Announce";

    @Override
    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_ANNOUNCE, new AnnounceEventHandler());
        return rv;
    }

    /**
     * Handles message in the following format:
     * [[ "Announce", "&lt;id&gt;", {
     * "from": "&lt;username&gt;",
     * "type": "chatreportuser",
     * "txt": "&lt;text&gt;",
     * "codemessage": ""
     * ,
     * "object": "&lt;object&gt;"
     * }
     * ]]
     */
    protected class AnnounceEventHandler extends GenericEventHandler {

        @Override
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Object from = data.get("from");
            String type = (String) data.get("type");
            String txt = (String) data.get("txt");
            String codemessage = (String) data.get("codemessage");
            Object object = data.get("object");

            // A missing "from" does not fail; the listener receives a null sender.
            UserImpl sender = from != null ? ParseUtils.parseUser(from) : null;
            AnnounceListener.AnnounceType announceType = AnnounceListener.AnnounceType.fromString(type);

            // With no announce listener set, the event is parsed and then dropped without error.
            if (user.getAnnounceListener() != null) {
                user.getAnnounceListener().onAnnounceMessageReceived(sender, announceType, codemessage, txt, object);
            }
        }
    }

}

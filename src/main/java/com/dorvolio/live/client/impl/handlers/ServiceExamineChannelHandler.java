/*
 * Handles examine board events for the current user: board lists, single boards, cancelled
 * invitations and invitation replies. initEventHandlers maps each event name to an inner handler.
 * List and single board events are dropped unless the client supports ExamineBoards. Boards that
 * pass are registered with the user through notifyExamineBoardReceived, while invitations go only
 * to the examine board listener. Cancel and reply events skip the feature check and reach the
 * listener when one is set.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.ExamineBoardListener;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.ExamineBoardImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ServiceExamineChannelHandler extends GenericListChannelHandler {

    // --- IN events
    protected static final String EVENT_EXAMINE_BOARD_LIST = "ExamineBoardList";
    protected static final String EVENT_EXAMINE_BOARD = "ExamineBoard";
    protected static final String EVENT_CANCEL_EXAMINE_INVITE = "CancelExamineInvite";
    protected static final String EVENT_EXAMINE_RSVP = "ExamineRsvp";
    // --- End of IN events


    private static void filterExamineBoards(Collection<ExamineBoardImpl> examineBoards, SystemUserImpl user) {
        // All or nothing: without ExamineBoards the whole collection is cleared; with it nothing
        // is removed. Clearing a map's values view also empties that map.
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        if (!features.contains(ClientFeature.ExamineBoards)) {
            examineBoards.clear();
        }
    }

    /**
     * Depends only on the feature set; the board itself is not examined.
     */
    private static boolean isExamineBoardEnabled(ExamineBoardImpl examineBoard, SystemUserImpl user) {
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        return features.contains(ClientFeature.ExamineBoards);
    }

    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_EXAMINE_BOARD_LIST, new ExamineBoardListEventHandler());
        rv.put(EVENT_EXAMINE_BOARD, new ExamineBoardEventHandler());
        rv.put(EVENT_CANCEL_EXAMINE_INVITE, new CancelExamineInviteEventHandler());
        rv.put(EVENT_EXAMINE_RSVP, new ExamineRsvpEventHandler());

        return rv;
    }


    /**
     * Supplies no pagination listener for this channel.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl currentUser) {
        return null;
    }

    protected class ExamineBoardListEventHandler extends GenericListEventHandler<ExamineBoardImpl> {

        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // Boards arrive keyed by id string from the inherited list parsing of the
            // "examineboards" entry; a null result means nothing is received.
            Map<String, ExamineBoardImpl> boardMap = doHandleEvent(channelId, user, data, EVENT_EXAMINE_BOARD_LIST, "examineboards");
            if (boardMap != null) {
                Collection<ExamineBoardImpl> examineBoards = boardMap.values();
                filterExamineBoards(examineBoards, user);
                for (ExamineBoard board : examineBoards) {
                    user.notifyExamineBoardReceived(board);
                }
            }
        }

        /**
         * Keys each board by the string form of its id, so the id must be set and a repeated id
         * replaces the earlier board; a null map means the board is only parsed.
         */
        public ExamineBoardImpl createEntityFromObjectAndPutToMap(Map<String, ExamineBoardImpl> examineBoardMap, Object entity, SystemUserImpl user, String errMsg) {
            ExamineBoardImpl board = ParseUtils.parseExamineBoard(entity, user);
            if (examineBoardMap != null) {
                examineBoardMap.put(board.getId().toString(), board);
            }
            return board;
        }
    }

    protected class ExamineBoardEventHandler extends GenericEventHandler {

        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map map = (Map) data.get("examine");
            ExamineBoardImpl board = ParseUtils.parseExamineBoard(map, user);
            ExamineBoardListener listener = user.getExamineBoardListener();

            if (isExamineBoardEnabled(board, user)) {
                // An invitation only notifies the listener and is not registered with the user;
                // any other board is registered first, then reported as started.
                if (board.isInvited()) {
                    if (listener != null) {
                        listener.onInvitedToExamineBoard(board);
                    }
                } else {
                    user.notifyExamineBoardReceived(board);
                    if (listener != null) {
                        listener.onExamineBoardStarted(board);
                    }
                }
            }
        }
    }

    protected class CancelExamineInviteEventHandler extends GenericEventHandler {

        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // The id is passed on as read, so a missing id reaches the listener as null; a value
            // that is not a Long fails the cast.
            Long id = (Long) data.get("id");

            if (user.getExamineBoardListener() != null) {
                user.getExamineBoardListener().onInvitationToExamineBoardCancelled(id);
            }
        }
    }

    protected class ExamineRsvpEventHandler extends GenericEventHandler {

        public void doHandleEvent(String channelId, SystemUserImpl currentUser, Map data, String eventId) throws HandlerException {
            Long id = (Long) data.get("id");
            Boolean rsvp = (Boolean) data.get("rsvp");
            User user = ParseUtils.parseUser(data.get("user"));

            if (currentUser.getExamineBoardListener() != null) {
                // Only an explicit true counts as acceptance; a missing or false rsvp is reported
                // as a rejection.
                if (rsvp != null && rsvp) {
                    currentUser.getExamineBoardListener().onInvitationToExamineBoardAccepted(id, user);
                } else {
                    currentUser.getExamineBoardListener().onInvitationToExamineBoardRejected(id, user);
                }
            }
        }
    }
}

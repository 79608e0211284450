/*
 * Routes examine-board channel events to inner handlers that read the event's payload maps, update
 * boards the current user already holds and notify the user's board or board-list listener.
 * initEventHandlers adds each handler under its event name to the map the parent class builds,
 * which already holds the pagination handler. Member events all go through
 * updateExamineBoardMember, which keeps a board's owner, student set and observer set in line with
 * the one role a member now has. List, add and remove events parse boards with ParseUtils and
 * report them against the subscription id of the channel.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.ExamineBoardMember;
import com.dorvolio.live.client.ExamineRole;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.ExamineBoardImpl;
import com.dorvolio.live.client.impl.ExamineBoardMemberImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamineChannelHandler extends GenericListChannelHandler {

    /**
     * Event names used as keys in the handler map built by initEventHandlers; each one selects one
     * inner handler class.
     */
    protected static final String EVENT_EXAMINE_BOARD_LIST = "ExamineBoardList";
    protected static final String EVENT_EXAMINE_BOARD = "ExamineBoard";
    protected static final String EVENT_EXAMINE_BOARD_REMOVE = "ExamineBoardRemove";
    protected static final String EVENT_FULL_EXAMINE_BOARD = "FullExamineBoard";
    protected static final String EVENT_EXAMINE_BOARD_STATE = "ExamineBoardState";
    protected static final String EVENT_EXAMINE_MEMBER_STATUS = "ExamineMemberStatus";
    protected static final String EVENT_EXAMINE_MEMBERS = "ExamineMembers";

    /**
     * Applies a full member listing to a board the user already holds; events for a board id the
     * user does not hold are dropped without error.
     */
    protected class ExamineMembersEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl currentUser, Map data, String eventId) throws Exception {
            Map examine = (Map) data.get("examine");
            Long id = (Long) examine.get("id");
            Object[] livemembers = (Object[]) examine.get("livemembers");
            Long totalmemberscount = (Long) examine.get("totalmemberscount");
            Boolean limited = (Boolean) examine.get("limited");

            ExamineBoardImpl board = currentUser.getExamineBoardById(id);
            if (board != null) {
                // The total count is overwritten only when present, so an event without it keeps
                // the board's previous count.
                if (totalmemberscount != null) {
                    board.setTotalMembersCount(totalmemberscount);
                }
                // A missing limited flag is stored as false rather than keeping the old value.
                board.setLimited(limited != null && limited.booleanValue());

                // The listener is told only when the member array is present, while the count and
                // limited flag above are updated in any case.
                if (livemembers != null) {
                    List<ExamineBoardMember> members = new ArrayList<ExamineBoardMember>(livemembers.length);
                    for (Object livemember : livemembers) {
                        Map memberMap = (Map) livemember;
                        // Each entry also moves that user between the board's role sets, so the
                        // board reflects the listing even when no listener is registered.
                        ExamineBoardMemberImpl member = updateExamineBoardMember(board, memberMap, currentUser);
                        members.add(member);
                    }

                    if (currentUser.getExamineBoardListener() != null) {
                        currentUser.getExamineBoardListener().onExamineMemberListReceived(board, members);
                    }
                }
            }
        }
    }

    /**
     * Handles one member's change; the member map carries the board id under "id" next to the
     * user, role and muted fields.
     */
    protected class ExamineMemberStatusEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl currentUser, Map data, String eventId) throws Exception {
            Map member = (Map) data.get("member");
            Long id = (Long) member.get("id");

            ExamineBoardImpl board = currentUser.getExamineBoardById(id);
            if (board != null) {
                ExamineBoardMemberImpl boardMember = updateExamineBoardMember(board, member, currentUser);

                if (currentUser.getExamineBoardListener() != null) {
                    currentUser.getExamineBoardListener().onExamineMemberStatusUpdated(board, boardMember);
                }
            }
        }
    }

    /**
     * Parses the member's user, matches the role string against the three roles ignoring case, and
     * returns a member value; any other role string, null included, means the member left the
     * board.
     */
    protected ExamineBoardMemberImpl updateExamineBoardMember(ExamineBoardImpl board, Map memberMap, SystemUserImpl currentUser) {
        Object user = memberMap.get("user");
        String role = (String) memberMap.get("role");
        Boolean muted = (Boolean) memberMap.get("muted");

        UserImpl memberUser = ParseUtils.parseUser(user);

        // Ownership is cleared when the current owner, compared by username, takes another role or
        // leaves the board.
        User oldOwner = board.getOwner();
        if (!ExamineRole.Owner.toString().equalsIgnoreCase(role)
                && oldOwner != null && oldOwner.getUsername().equals(memberUser.getUsername())) {
            board.setOwner(null);
        }

        ExamineRole theRole;
        if (ExamineRole.Owner.toString().equalsIgnoreCase(role)) {
            theRole = ExamineRole.Owner;
            // An owner is kept in neither the student nor the observer set.
            board.setOwner(memberUser);

            board.removeStudent(memberUser.getUsername());
            board.removeObserver(memberUser.getUsername());
        }
        else if (ExamineRole.Student.toString().equalsIgnoreCase(role)) {
            theRole = ExamineRole.Student;

            board.removeObserver(memberUser.getUsername());
            board.addStudent(memberUser.getUsername());
        }
        else if (ExamineRole.Observer.toString().equalsIgnoreCase(role)) {
            theRole = ExamineRole.Observer;

            board.removeStudent(memberUser.getUsername());
            board.addObserver(memberUser.getUsername());
        }
        else {
            // A departed member is returned with a null role.
            theRole = null;

            board.removeStudent(memberUser.getUsername());
            board.removeObserver(memberUser.getUsername());

            // Only the current user leaving the board triggers the exit notification; other
            // departures just update the sets.
            if (currentUser.getUsername().equals(memberUser.getUsername())) {
                currentUser.notifyExamineBoardExited(board);
            }
        }

        return new ExamineBoardMemberImpl(memberUser, theRole, muted);
    }

    /**
     * Merges a state event into the stored board when the id is known; otherwise the listener
     * receives the freshly parsed board, which this handler does not store.
     */
    protected class ExamineBoardStateEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            ExamineBoardImpl board = ParseUtils.parseExamineBoard(data.get("examine"), user);
            ExamineBoardImpl userBoard = user.getExamineBoardById(board.getId());

            if (userBoard != null) {
                userBoard.update(board);
            }
            else {
                userBoard = board;
            }

            if (user.getExamineBoardListener() != null) {
                user.getExamineBoardListener().onExamineBoardStateUpdated(userBoard);
            }
        }
    }

    protected class FullExamineBoardEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            // The user is notified of entering the board before the listener callback runs.
            ExamineBoardImpl board = ParseUtils.parseExamineBoard(data.get("examine"), user);
            user.notifyExamineBoardEntered(board);
            if (user.getExamineBoardListener() != null) {
                user.getExamineBoardListener().onFullExamineBoardReceived(board);
            }
        }
    }

    /**
     * Only the board id is read from the payload; the board itself is not parsed.
     */
    protected class ExamineBoardRemovedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            Long boardId = (Long) ((Map) data.get("examine")).get("id");

            if (user.getExamineBoardListListener() != null)
                user.getExamineBoardListListener().onExamineBoardItemRemoved(user.getSubscriptionIdFor(channelId), boardId);
        }
    }

    protected class ExamineBoardAddedEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            Map examine = (Map) data.get("examine");
            ExamineBoardImpl board = ParseUtils.parseExamineBoard(examine, user);
            if (user.getExamineBoardListListener() != null)
                user.getExamineBoardListListener().onExamineBoardItemAdded(user.getSubscriptionIdFor(channelId), board);
        }
    }

    /**
     * Overrides handleEvent directly rather than extending GenericEventHandler, so a parse
     * exception leaves this method without being wrapped in a HandlerException.
     */
    protected class ExamineBoardListEventHandler extends GenericListEventHandler<ExamineBoard> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map<String, ExamineBoard> boardMap = doHandleEvent(channelId, user, data, EVENT_EXAMINE_BOARD_LIST, "examineboards");
            Long total = (Long) data.get("total");
            
            // When no list listener is registered, the event is passed to handleUnsupported
            // instead.
            if (boardMap != null && user.getExamineBoardListListener() != null) {
                // A missing total is passed on as null rather than zero.
                user.getExamineBoardListListener().onExamineBoardListReceived(user.getSubscriptionIdFor(channelId), boardMap.values(), total != null ? total.intValue() : null);
            }
            else
                handleUnsupported(channelId, user, data);
        }

        /**
         * Keys boards by their id string, so a later board with the same id replaces the earlier
         * value while keeping its place in the map's order.
         */
        public ExamineBoard createEntityFromObjectAndPutToMap(Map<String, ExamineBoard> examineBoardMap, Object entity, SystemUserImpl user, String errMsg) {
            ExamineBoardImpl board = ParseUtils.parseExamineBoard(entity, user);
            if (examineBoardMap != null) {
                examineBoardMap.put(board.getId().toString(), board);
            }
            return board;
        }
    }

    /**
     * Pagination events for this channel are sent to the board-list listener.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        return user.getExamineBoardListListener();
    }

    /**
     * Registers into the parent's map, so a name already used there would be replaced by the
     * handler put here.
     */
    protected Map<String, EventHandler> initEventHandlers() {
        Map<String, EventHandler> rv = super.initEventHandlers();
        rv.put(EVENT_EXAMINE_BOARD_LIST, new ExamineBoardListEventHandler());
        rv.put(EVENT_EXAMINE_BOARD, new ExamineBoardAddedEventHandler());
        rv.put(EVENT_EXAMINE_BOARD_REMOVE, new ExamineBoardRemovedEventHandler());
        rv.put(EVENT_FULL_EXAMINE_BOARD, new FullExamineBoardEventHandler());
        rv.put(EVENT_EXAMINE_BOARD_STATE, new ExamineBoardStateEventHandler());
        rv.put(EVENT_EXAMINE_MEMBER_STATUS, new ExamineMemberStatusEventHandler());
        rv.put(EVENT_EXAMINE_MEMBERS, new ExamineMembersEventHandler());
        return rv;
    }
}

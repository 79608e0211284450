/*
 * Callbacks for examine boards: most deliver a whole ExamineBoard, along with its member list and
 * each member change, while the invitation cancel, accept and reject callbacks carry only the
 * board id.
 */
package com.dorvolio.live.client;

import java.util.List;

/**
 * Receives the examine boards the user owns, studies or observes.
 */
public interface ExamineBoardListener {

    void onExamineBoardStarted(ExamineBoard board);

    void onFullExamineBoardReceived(ExamineBoard board);

    void onExamineBoardStateUpdated(ExamineBoard board);

    void onExamineMemberListReceived(ExamineBoard board, List<ExamineBoardMember> members);

    /**
     * A member whose role is null has been removed from the board.
     */
    void onExamineMemberStatusUpdated(ExamineBoard board, ExamineBoardMember member);

    void onInvitedToExamineBoard(ExamineBoard board);

    void onInvitationToExamineBoardCancelled(Long boardId);

    void onInvitationToExamineBoardAccepted(Long boardId, User by);

    void onInvitationToExamineBoardRejected(Long boardId, User by);
}

package com.dorvolio.live.client;

/**
 * A member of an examine board.
 */
public interface ExamineBoardMember {

    User getUser();

    /**
     * @return the role, or null when the member was removed
     */
    ExamineRole getRole();

    Boolean isMuted();
}

/*
 * Holds one member entry of an examine board: a user, an ExamineRole and a mute flag, all fixed in
 * the constructor. Any of the three may be null.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ExamineBoardMember;
import com.dorvolio.live.client.ExamineRole;

/**
 * A member of an examine board.
 */
public class ExamineBoardMemberImpl implements ExamineBoardMember {

    private final UserImpl user;
    private final ExamineRole role;
    private final Boolean muted;

    /**
     * @param role null when the member left the board
     */
    public ExamineBoardMemberImpl(UserImpl user, ExamineRole role, Boolean muted) {
        this.user = user;
        this.role = role;
        this.muted = muted;
    }

    public UserImpl getUser() {
        return user;
    }

    public ExamineRole getRole() {
        return role;
    }

    public Boolean isMuted() {
        return muted;
    }

    @Override
    public String toString() {
        // Prints only the user's username, or null when there is no user.
        return getClass().getSimpleName() + "{user=" + (user != null ? user.getUsername() : null) + ", role=" + role
                + ", muted=" + muted + "}";
    }
}

package com.dorvolio.live.client;

import java.util.List;

/**
 * A board where an owner shows and analyses positions to students and observers. Every value
 * may be null when not known.
 */
public interface ExamineBoard {

    Long getId();

    String getTitle();

    User getOwner();

    Boolean isPrivate();

    Boolean isPresented();

    Integer getRequiredMembershipLevel();

    /**
     * @return the start position
     */
    String getInitPos();

    String getMoves();

    Integer getCurrentPly();

    /**
     * @return the marked squares
     */
    String getSquares();

    /**
     * @return the drawn arrows
     */
    String getArrows();

    String getPgn();

    Boolean isRulesEnabled();

    Boolean isResetAllowedForStudents();

    Boolean isFlipped();

    List<String> getResults();
}

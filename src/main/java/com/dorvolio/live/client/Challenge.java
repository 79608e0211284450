package com.dorvolio.live.client;

import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

/**
 * A challenge (to a named user) or a seek (to anyone, when {@link #getTo()} is null).
 */
public interface Challenge {
    Long getId();

    /**
     * @return the user who sent the challenge
     */
    User getFrom();

    String getTo();

    String getBy();

    GameType getGameType();

    GameTimeConfig getGameTimeConfig();

    Integer getMinMembershipLevel();

    Integer getMinRating();

    Integer getMaxRating();

    PieceColor getColor();

    boolean isRated();

    Long getRematchGameId();
}

/*
 * Mutable challenge or seek terms: the id and sender are fixed at construction, and every other
 * term is set afterwards through setters. toString prints all of the terms for logs.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.User;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

/**
 * A challenge or seek. An outgoing one is built with a null id and the logged-in user as sender;
 * the server gives it an id.
 */
public class ChallengeImpl implements Challenge {

    /**
     * The field is final, so an outgoing challenge built with a null id keeps it; the challenge
     * that carries the server's id is a separate instance.
     */
    private final Long id;
    private final UserImpl from;
    private String to;
    private String by;
    private GameType gameType;
    private GameTimeConfig gameTimeConfig;
    private PieceColor color;
    /**
     * Primitive, so a new challenge reads as unrated until setRated(true) is called, while every
     * other term starts null.
     */
    private boolean rated;
    private Integer minMembershipLevel;
    private Integer minRating;
    private Integer maxRating;
    private Long rematchGameId;

    /**
     * The sender may be null; toString prints null for it instead of failing.
     */
    public ChallengeImpl(Long id, UserImpl from) {
        this.id = id;
        this.from = from;
    }

    public Long getId() {
        return id;
    }

    public User getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * @param to the challenged user, or null for a seek
     */
    public void setTo(String to) {
        this.to = to;
    }

    public String getBy() {
        return by;
    }

    /**
     * @param by the user who last answered the challenge
     */
    public void setBy(String by) {
        this.by = by;
    }

    public GameType getGameType() {
        return gameType;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public GameTimeConfig getGameTimeConfig() {
        return gameTimeConfig;
    }

    public void setGameTimeConfig(GameTimeConfig gameTimeConfig) {
        this.gameTimeConfig = gameTimeConfig;
    }

    public PieceColor getColor() {
        return color;
    }

    public void setColor(PieceColor color) {
        this.color = color;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public Integer getMinMembershipLevel() {
        return minMembershipLevel;
    }

    public void setMinMembershipLevel(Integer minMembershipLevel) {
        this.minMembershipLevel = minMembershipLevel;
    }

    public Integer getMinRating() {
        return minRating;
    }

    public void setMinRating(Integer minRating) {
        this.minRating = minRating;
    }

    public Integer getMaxRating() {
        return maxRating;
    }

    public void setMaxRating(Integer maxRating) {
        this.maxRating = maxRating;
    }

    public Long getRematchGameId() {
        return rematchGameId;
    }

    public void setRematchGameId(Long rematchGameId) {
        this.rematchGameId = rematchGameId;
    }

    @Override
    public String toString() {
        // Only the sender's username is printed, not the whole UserImpl; a null sender prints as
        // null.
        return getClass().getSimpleName() + "{id=" + id + ", from=" + (from != null ? from.getUsername() : null)
                + ", to=" + to + ", by=" + by + ", gameType=" + gameType + ", gameTimeConfig=" + gameTimeConfig
                + ", color=" + color + ", rated=" + rated + ", minMembershipLevel=" + minMembershipLevel
                + ", minRating=" + minRating + ", maxRating=" + maxRating + ", rematchGameId=" + rematchGameId + "}";
    }
}

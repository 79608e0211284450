/*
 * Records the lag of one sent move together with the mover, the game, the move in its live
 * encoding and the move count. The period is stored by AbstractLag, and the fields are set once
 * and only read back through the getters.
 */
package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

/**
 * Lag of a move sent; the move count is the count after the move.
 */
public class MoveLag extends AbstractLag {

    private final String username;
    private final Long gameId;
    private final String liveEncodedMove;
    /**
     * The count is boxed, so a lag recorded without a known count can hold null.
     */
    private final Integer moveCount;

    public MoveLag(String username, Long gameId, String liveEncodedMove, Integer moveCount, Period period) {
        super(period);
        this.username = username;
        this.gameId = gameId;
        this.liveEncodedMove = liveEncodedMove;
        this.moveCount = moveCount;
    }

    public String getUsername() {
        return username;
    }

    public Long getGameId() {
        return gameId;
    }

    public String getLiveEncodedMove() {
        return liveEncodedMove;
    }

    public Integer getMoveCount() {
        return moveCount;
    }
}

package com.dorvolio.live.client.impl;

import java.util.Map;

/**
 * Resends a move until the server's game state shows it. The move is in the 2-character live
 * encoding; the move count is the one sent as seq, from before the move.
 */
public class MoveMessageResendingTask extends MessageResendingTask {

    private final String move;
    private final Integer moveCount;

    public MoveMessageResendingTask(SystemUserImpl user, GameImpl game, String move, Integer moveCount, Map<String, Object> msgData) {
        super(user, game, msgData);
        this.move = move;
        this.moveCount = moveCount;
    }

    public String getMove() {
        return move;
    }

    public Integer getMoveCount() {
        return moveCount;
    }
}

package com.dorvolio.live.rules;

import java.util.Collection;
import java.util.List;

/**
 * The rules of a game: its start position, the legal moves, playing a move and the result.
 */
public interface GameRules {

    Collection<GameMove> getLegalMoves(GameSetup gameSetup);

    /**
     * @return the results of the players, white's first; NONE for both while the game goes on
     */
    List<GameResult> getResultList(GameSetup gameSetup);

    GameSetup createDefaultGameSetup();

    boolean isMoveLegal(GameMove gameMove, GameSetup gameSetup);

    /**
     * Plays the move in place.
     *
     * @throws RuntimeException if the move is illegal
     */
    void makeMove(GameMove gameMove, GameSetup gameSetup);
}

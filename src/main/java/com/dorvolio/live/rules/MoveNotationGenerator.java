package com.dorvolio.live.rules;

/**
 * Writes a move as text, in the position it is played from.
 */
public interface MoveNotationGenerator {

    String getMoveNotation(GameMove gameMove);
}

package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.Area;
import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.util.Notation;

/**
 * Turns the live move code into moves of a position.
 */
public class StandardChessMoveEncoder {

    private StandardChessMoveEncoder() {
    }

    /**
     * @param move      one move in the live code
     * @param gameSetup the position it is played in
     * @return the move of the piece on its from-square; a queen promotion carries no additional
     * info and an under-promotion its piece letter, as the legal moves do
     * @throws IllegalArgumentException if the code is no move or its from-square is empty
     */
    public static GameMove decodeMove(String move, GameSetup gameSetup) {
        String coord = Notation.live2coord(move);
        Area fromArea = gameSetup.getArea(coord.substring(0, 2));
        Area toArea = gameSetup.getArea(coord.substring(2, 4));
        if (fromArea == null || toArea == null || fromArea.getPieces().isEmpty()) {
            throw new IllegalArgumentException("No move in this position: " + move + " (" + coord + ")");
        }
        String info = coord.length() > 4 && coord.charAt(4) != 'q' ? coord.substring(4) : null;
        return new GameMove(fromArea.getPieces().iterator().next(), fromArea, toArea, info);
    }
}

/*
 * Maps a square name such as "e4" to a cell of the setup's shared 12x12 board array. It writes
 * that cell's byte on every add and remove, so the array mirrors the piece objects.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.Area;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.Piece;

/**
 * <code>ChessArea</code> is a game area implementation for chess.
 *
 */

class ChessArea extends Area {

    private final ChessGameSetup gameSetup;

    private final int x;
    private final int y;

    public ChessArea(GameSetup gameSetup, String id, int color) {
        super(gameSetup, id, color);
        this.gameSetup = (ChessGameSetup) gameSetup;
        // File a..h lands on x 2..9 and rank 1..8 on y 9..2. For example "e4" gives x = 4 + 2 = 6
        // and y = 9 - 3 = 6.
        x = (int) id.charAt(0) + 2 - (int) 'a';
        y = 9 - (((int) id.charAt(1)) - (int) '1');
    }

    public void addPiece(Piece piece) {
        super.addPiece(piece);
        setCode(((ChessPiece) piece).getCode());
    }

    public void removePiece(Piece piece) {
        super.removePiece(piece);
        setCode(Oldschool.NONE);
    }

    public void setCode(byte code) {
        gameSetup.expboard[x][y] = code;
    }
}

/*
 * Chess piece whose board byte is a color base plus its type's code. The byte is recomputed
 * whenever the type or color changes. If the piece stands on an area, the new byte is also written
 * into the board, so promotions show up there at once.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.Piece;

/**
 * <code>ChessPiece</code> is a game piece implementation for chess.
 *
 */

class ChessPiece extends Piece {
    public static class Type extends Piece.Type {
        private final byte code;

        public Type(String typeId, byte code) {
            super(typeId);
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }


    private byte code;

    public ChessPiece(GameSetup gameSetup, String id,
                      ChessPiece.Type type, int color) {
        super(gameSetup, id, type, color);
        updateCode();
    }

    public void setType(Piece.Type type) {
        super.setType(type);
        updateCode();

        ChessArea area = (ChessArea) getArea();
        if (area != null)
            area.setCode(code);
    }

    public void setColor(int color) {
        super.setColor(color);
        updateCode();

        ChessArea area = (ChessArea) getArea();
        if (area != null)
            area.setCode(code);
    }

    public byte getCode() {
        return code;
    }

    private void updateCode() {
        code = getColor() == 1 ? Oldschool.WHITE : Oldschool.BLACK;
        // Color 1 takes WHITE as its base and any other color takes BLACK; the type's own code is
        // then added.
        code += ((Type) getType()).getCode();
    }
}

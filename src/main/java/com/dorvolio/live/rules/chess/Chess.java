package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.Piece;

/**
 * The six chess piece types. Their codes are the type part of the board bytes.
 */
public final class Chess {

    static final ChessPiece.Type PAWN = new ChessPiece.Type("p", Oldschool.PAWN);
    static final ChessPiece.Type ROOK = new ChessPiece.Type("r", Oldschool.ROOK);
    static final ChessPiece.Type KNIGHT = new ChessPiece.Type("n", Oldschool.KNIGHT);
    static final ChessPiece.Type BISHOP = new ChessPiece.Type("b", Oldschool.BISHOP);
    static final ChessPiece.Type QUEEN = new ChessPiece.Type("q", Oldschool.QUEEN);
    static final ChessPiece.Type KING = new ChessPiece.Type("k", Oldschool.KING);

    private static final ChessPiece.Type[] TYPES = {PAWN, ROOK, KNIGHT, BISHOP, QUEEN, KING};

    private Chess() {
    }

    /**
     * @param typeId a piece letter: p, r, n, b, q or k, either case
     * @return the shared type of that letter
     * @throws IllegalArgumentException for another letter
     */
    static Piece.Type getPieceType(String typeId) {
        for (ChessPiece.Type type : TYPES) {
            if (type.getTypeId().equalsIgnoreCase(typeId)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown piece type: " + typeId);
    }
}

/*
 * Chess rules entry point: move generation, legality and results are passed to Oldschool with the
 * setup cast to ChessGameSetup, while this class builds the starting position and applies moves.
 * makeMove checks legality and moves the piece through makeRawMove. It then updates state in a
 * fixed order: en passant, king square, castling rights, side to move, the fifty-move counter and
 * finally the repetition record. Flags are strings keyed by sm, cs, ep, wk and bk, and the byte
 * board follows along because ChessArea rewrites it on each add and remove.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.Area;
import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.GameRules;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.Piece;
import com.dorvolio.live.tools.Assert;

import java.util.Collection;
import java.util.List;

public class ChessRules implements GameRules {

    /**
     * Created lazily by getInstance.
     */
    private static ChessRules instance;

    private static final Object instanceSync = new Object();

    @Override
    public Collection<GameMove> getLegalMoves(GameSetup gameSetup) {
        return Oldschool.getLegalMoves((ChessGameSetup) gameSetup);
    }

    @Override
    public List<GameResult> getResultList(GameSetup gameSetup) {
        return Oldschool.getResultList((ChessGameSetup) gameSetup);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public GameSetup createDefaultGameSetup() {
        GameSetup gameSetup = new ChessGameSetup();

        // Piece ids only need to be distinct; color 1 is white and 2 is black throughout this
        // class.
        Piece wk = new ChessPiece(gameSetup, "WA", Chess.KING, 1);
        Piece wq = new ChessPiece(gameSetup, "WB", Chess.QUEEN, 1);
        Piece wr1 = new ChessPiece(gameSetup, "WC", Chess.ROOK, 1);
        Piece wr2 = new ChessPiece(gameSetup, "WD", Chess.ROOK, 1);
        Piece wb1 = new ChessPiece(gameSetup, "WE", Chess.BISHOP, 1);
        Piece wb2 = new ChessPiece(gameSetup, "WF", Chess.BISHOP, 1);
        Piece wn1 = new ChessPiece(gameSetup, "WG", Chess.KNIGHT, 1);
        Piece wn2 = new ChessPiece(gameSetup, "WH", Chess.KNIGHT, 1);
        Piece wp1 = new ChessPiece(gameSetup, "WI", Chess.PAWN, 1);
        Piece wp2 = new ChessPiece(gameSetup, "WJ", Chess.PAWN, 1);
        Piece wp3 = new ChessPiece(gameSetup, "WK", Chess.PAWN, 1);
        Piece wp4 = new ChessPiece(gameSetup, "WL", Chess.PAWN, 1);
        Piece wp5 = new ChessPiece(gameSetup, "WM", Chess.PAWN, 1);
        Piece wp6 = new ChessPiece(gameSetup, "WN", Chess.PAWN, 1);
        Piece wp7 = new ChessPiece(gameSetup, "WO", Chess.PAWN, 1);
        Piece wp8 = new ChessPiece(gameSetup, "WP", Chess.PAWN, 1);

        Piece bk = new ChessPiece(gameSetup, "BA", Chess.KING, 2);
        Piece bq = new ChessPiece(gameSetup, "BB", Chess.QUEEN, 2);
        Piece br1 = new ChessPiece(gameSetup, "BC", Chess.ROOK, 2);
        Piece br2 = new ChessPiece(gameSetup, "BD", Chess.ROOK, 2);
        Piece bb1 = new ChessPiece(gameSetup, "BE", Chess.BISHOP, 2);
        Piece bb2 = new ChessPiece(gameSetup, "BF", Chess.BISHOP, 2);
        Piece bn1 = new ChessPiece(gameSetup, "BG", Chess.KNIGHT, 2);
        Piece bn2 = new ChessPiece(gameSetup, "BH", Chess.KNIGHT, 2);
        Piece bp1 = new ChessPiece(gameSetup, "BI", Chess.PAWN, 2);
        Piece bp2 = new ChessPiece(gameSetup, "BJ", Chess.PAWN, 2);
        Piece bp3 = new ChessPiece(gameSetup, "BK", Chess.PAWN, 2);
        Piece bp4 = new ChessPiece(gameSetup, "BL", Chess.PAWN, 2);
        Piece bp5 = new ChessPiece(gameSetup, "BM", Chess.PAWN, 2);
        Piece bp6 = new ChessPiece(gameSetup, "BN", Chess.PAWN, 2);
        Piece bp7 = new ChessPiece(gameSetup, "BO", Chess.PAWN, 2);
        Piece bp8 = new ChessPiece(gameSetup, "BP", Chess.PAWN, 2);

        // Every square gets an area, empty ones included, because moves later look squares up by
        // id. The third argument alternates between 1 and 2 as square shade, with a1 taking 2.
        new ChessArea(gameSetup, "a1", 2).addPiece(wr1);
        new ChessArea(gameSetup, "b1", 1).addPiece(wn1);
        new ChessArea(gameSetup, "c1", 2).addPiece(wb1);
        new ChessArea(gameSetup, "d1", 1).addPiece(wq);
        new ChessArea(gameSetup, "e1", 2).addPiece(wk);
        new ChessArea(gameSetup, "f1", 1).addPiece(wb2);
        new ChessArea(gameSetup, "g1", 2).addPiece(wn2);
        new ChessArea(gameSetup, "h1", 1).addPiece(wr2);
        new ChessArea(gameSetup, "a2", 1).addPiece(wp1);
        new ChessArea(gameSetup, "b2", 2).addPiece(wp2);
        new ChessArea(gameSetup, "c2", 1).addPiece(wp3);
        new ChessArea(gameSetup, "d2", 2).addPiece(wp4);
        new ChessArea(gameSetup, "e2", 1).addPiece(wp5);
        new ChessArea(gameSetup, "f2", 2).addPiece(wp6);
        new ChessArea(gameSetup, "g2", 1).addPiece(wp7);
        new ChessArea(gameSetup, "h2", 2).addPiece(wp8);
        new ChessArea(gameSetup, "a3", 2);
        new ChessArea(gameSetup, "b3", 1);
        new ChessArea(gameSetup, "c3", 2);
        new ChessArea(gameSetup, "d3", 1);
        new ChessArea(gameSetup, "e3", 2);
        new ChessArea(gameSetup, "f3", 1);
        new ChessArea(gameSetup, "g3", 2);
        new ChessArea(gameSetup, "h3", 1);
        new ChessArea(gameSetup, "a4", 1);
        new ChessArea(gameSetup, "b4", 2);
        new ChessArea(gameSetup, "c4", 1);
        new ChessArea(gameSetup, "d4", 2);
        new ChessArea(gameSetup, "e4", 1);
        new ChessArea(gameSetup, "f4", 2);
        new ChessArea(gameSetup, "g4", 1);
        new ChessArea(gameSetup, "h4", 2);
        new ChessArea(gameSetup, "a5", 2);
        new ChessArea(gameSetup, "b5", 1);
        new ChessArea(gameSetup, "c5", 2);
        new ChessArea(gameSetup, "d5", 1);
        new ChessArea(gameSetup, "e5", 2);
        new ChessArea(gameSetup, "f5", 1);
        new ChessArea(gameSetup, "g5", 2);
        new ChessArea(gameSetup, "h5", 1);
        new ChessArea(gameSetup, "a6", 1);
        new ChessArea(gameSetup, "b6", 2);
        new ChessArea(gameSetup, "c6", 1);
        new ChessArea(gameSetup, "d6", 2);
        new ChessArea(gameSetup, "e6", 1);
        new ChessArea(gameSetup, "f6", 2);
        new ChessArea(gameSetup, "g6", 1);
        new ChessArea(gameSetup, "h6", 2);
        new ChessArea(gameSetup, "a7", 2).addPiece(bp1);
        new ChessArea(gameSetup, "b7", 1).addPiece(bp2);
        new ChessArea(gameSetup, "c7", 2).addPiece(bp3);
        new ChessArea(gameSetup, "d7", 1).addPiece(bp4);
        new ChessArea(gameSetup, "e7", 2).addPiece(bp5);
        new ChessArea(gameSetup, "f7", 1).addPiece(bp6);
        new ChessArea(gameSetup, "g7", 2).addPiece(bp7);
        new ChessArea(gameSetup, "h7", 1).addPiece(bp8);
        new ChessArea(gameSetup, "a8", 1).addPiece(br1);
        new ChessArea(gameSetup, "b8", 2).addPiece(bn1);
        new ChessArea(gameSetup, "c8", 1).addPiece(bb1);
        new ChessArea(gameSetup, "d8", 2).addPiece(bq);
        new ChessArea(gameSetup, "e8", 1).addPiece(bk);
        new ChessArea(gameSetup, "f8", 2).addPiece(bb2);
        new ChessArea(gameSetup, "g8", 1).addPiece(bn2);
        new ChessArea(gameSetup, "h8", 2).addPiece(br2);

        // sm "1" means white to move, and cs "kqKQ" grants all four castling rights with lowercase
        // for white. ep "-" means there is no en passant square, and wk and bk hold the king
        // squares.
        gameSetup.setFlag("sm", "1");
        gameSetup.setFlag("cs", "kqKQ");
        gameSetup.setFlag("ep", "-");
        gameSetup.setFlag("wk", "e1");
        gameSetup.setFlag("bk", "e8");

        return gameSetup;
    }

    public boolean isMoveLegal(GameMove gameMove, GameSetup gameSetup) {
        return Oldschool.isMoveLegal(gameMove, (ChessGameSetup) gameSetup);
    }

    private void makeRawMove(Piece piece, Area toArea, GameSetup gameSetup) {
        // The destination is cleared before the mover is added, which is how a captured piece
        // leaves the board.
        Area fromArea = piece.getArea();
        fromArea.removePiece(piece);
        toArea.clear();
        toArea.addPiece(piece);
    }

    public void makeMove(GameMove gameMove, GameSetup setup) {
        ChessGameSetup gameSetup = (ChessGameSetup) setup;

        // Legality is checked first, so an illegal move throws before any state changes.
        boolean isLegal = isMoveLegal(gameMove, gameSetup);
        if (!isLegal)
            throw new RuntimeException("Illegal move: " + gameMove);

        Piece piece = gameMove.getPiece();
        // Saved because promotion below changes the piece's type, while the fifty-move rule still
        // needs to know that a pawn moved.
        Piece.Type originalPieceType = piece.getType();
        Area fromArea = gameMove.getFromArea();
        Area toArea = gameMove.getToArea();
        String additionalInfo = gameMove.getAdditionalInfo();

        String move = fromArea.getId() + toArea.getId();

        // Must be read before the move, since the destination is cleared. An en passant capture
        // lands on an empty square and so counts as no capture here.
        boolean capture = !toArea.getPieces().isEmpty();

        // The piece must actually stand on the move's source area.
        Assert.assertTrue(piece.getArea().equals(fromArea));
        makeRawMove(piece, toArea, gameSetup);

        // The old value is kept for the en passant check below. The flag is reset so it lasts one
        // half-move unless a pawn double step sets it again.
        String enpassant = gameSetup.getFlag("ep");
        gameSetup.setFlag("ep", "-");

        if (piece.getType() == Chess.KING) {
            // Castling is recognised only by the king's from and to squares, and the corner rook
            // is then moved beside the king; e1g1 also moves h1 to f1.
            if (move.equals("e1g1"))
                makeRawMove(gameSetup.getArea("h1").getPieces().iterator().next(),
                        gameSetup.getArea("f1"), gameSetup);
            else if (move.equals("e1c1"))
                makeRawMove(gameSetup.getArea("a1").getPieces().iterator().next(),
                        gameSetup.getArea("d1"), gameSetup);
            else if (move.equals("e8g8"))
                makeRawMove(gameSetup.getArea("h8").getPieces().iterator().next(),
                        gameSetup.getArea("f8"), gameSetup);
            else if (move.equals("e8c8"))
                makeRawMove(gameSetup.getArea("a8").getPieces().iterator().next(),
                        gameSetup.getArea("d8"), gameSetup);

            // Keeps the wk and bk king-square flags current after every king move, castling
            // included.
            if (piece.getColor() == 1)
                gameSetup.setFlag("wk", toArea.getId());
            else if (piece.getColor() == 2)
                gameSetup.setFlag("bk", toArea.getId());
        } else
            /* Special handling for pawn moves: promotion and enpassant */
        if (piece.getType() == Chess.PAWN) {
            /* Check and execute enpassant move (opponent's pawn move two squares forward and
            * you take it as it moved one square forward) */
            int row;
            // A pawn landing on the recorded en passant square removes the pawn one rank behind it
            // from the mover's side. White to d6 clears d5, and black to e3 clears e4.
            if (!enpassant.equals("-")) {
                Area epArea = gameSetup.getArea(enpassant);
                // An ep flag naming no area throws instead of continuing.
                if (epArea == null)
                    throw new RuntimeException("B\u0415\u201a\u0414\u2026d flagi ep.");
                if (toArea.equals(epArea)) {
                    row =
                            Integer.parseInt(enpassant.substring(1));
                    if (piece.getColor() == 1)
                        row--;
                    else
                        row++;
                    String areaToKill = enpassant.substring(0, 1) + row;
                    gameSetup.getArea(areaToKill).clear();
                }
            }

            int fromRow = Integer.parseInt(fromArea.getId().substring(1));
            int toRow = Integer.parseInt(toArea.getId().substring(1));
            // A two-rank step records the square passed over: white e2e4 sets ep to e3, and black
            // d7d5 sets d6.
            if (Math.abs(fromRow - toRow) == 2) {
                row = toRow;
                /* If we move the pawn (w or b) two squares forward, we should signal that
                potentially opponent may take it as en-passant in the next turn*/
                if (piece.getColor() == 1)
                    row--;
                else
                    row++;
                String epArea = toArea.getId().substring(0, 1) + row;
                gameSetup.setFlag("ep", epArea);
            }

            // Reaching rank 1 or 8 promotes the pawn. The first character of additionalInfo picks
            // the new type, and a queen is used when none is given.
            if (toRow == 1 || toRow == 8) {
                char promotionPiece = 'q';
                if (additionalInfo != null)
                    promotionPiece = additionalInfo.charAt(0);
                piece.setType(Chess.getPieceType("" + promotionPiece));
            }
        }

        String cs = gameSetup.getFlag("cs");
        // "----" means every right is already gone, so the update is skipped.
        if (!cs.equals("----")) {
            boolean removeWhiteKingCastle = false;
            boolean removeWhiteQueenCastle = false;
            boolean removeBlackKingCastle = false;
            boolean removeBlackQueenCastle = false;

            // A king move drops both of its side's rights, while a rook leaving its starting
            // corner drops only that corner's right.
            if (piece.getType() == Chess.KING) {
                if (piece.getColor() == 1)
                    removeWhiteKingCastle = removeWhiteQueenCastle = true;
                else
                    removeBlackKingCastle = removeBlackQueenCastle = true;
            } else if (piece.getType() == Chess.ROOK) {
                if (fromArea.getId().equals("h1"))
                    removeWhiteKingCastle = true;
                else if (fromArea.getId().equals("a1"))
                    removeWhiteQueenCastle = true;
                else if (fromArea.getId().equals("h8"))
                    removeBlackKingCastle = true;
                else if (fromArea.getId().equals("a8"))
                    removeBlackQueenCastle = true;
            }
            // A capture on a corner takes that corner's right with the rook.
            removeWhiteKingCastle |= toArea.getId().equals("h1");
            removeWhiteQueenCastle |= toArea.getId().equals("a1");
            removeBlackKingCastle |= toArea.getId().equals("h8");
            removeBlackQueenCastle |= toArea.getId().equals("a8");

            // Each right is removed by replacing its letter with '-', which keeps the string four
            // characters long. A white king move turns "kqKQ" into "--KQ".
            if (removeWhiteKingCastle)
                cs = cs.replace('k', '-');
            if (removeWhiteQueenCastle)
                cs = cs.replace('q', '-');
            if (removeBlackKingCastle)
                cs = cs.replace('K', '-');
            if (removeBlackQueenCastle)
                cs = cs.replace('Q', '-');

            gameSetup.setFlag("cs", cs);
        }

        // 3 - sm flips 1 to 2 and 2 to 1.
        int sm =
                Integer.parseInt(gameSetup.getFlag("sm"));
        gameSetup.setFlag("sm", Integer.toString(3 - sm));

        // Uses the type from before promotion, so a promoting pawn move still resets the counter.
        if (capture || originalPieceType == Chess.PAWN)
            gameSetup.resetFiftyMoveCounter();
        else
            gameSetup.increaseFiftyMoveCounter();

        // Recorded only after the side-to-move and castling flags are updated, since both are part
        // of the stored key.
        gameSetup.storeFenForRepetitionCheck();
    }

    public static ChessRules getInstance() {
        // Checks again inside the lock, so a caller that waited on instanceSync does not build a
        // second instance.
        if (instance == null)
            synchronized (instanceSync) {
                if (instance == null)
                    instance = new ChessRules();
            }

        return instance;
    }

}

/*
 * Holds chess state beyond the generic setup: a 12x12 byte board that areas and pieces write into,
 * a half-move counter for the fifty-move rule and a count of each stored position for repetition.
 * getFen builds a FEN-like string from that board and the sm, cs and ep flags.
 * storeFenForRepetitionCheck keys the repetition map on that string, so the board and flags must
 * be current before it is called. getPieceCounts and hasMatingMaterial work from the piece objects
 * instead of the board.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.Piece;
import com.dorvolio.live.tools.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ChessGameSetup</code> is a game setup implementation for chess.
 *
 */

public final class ChessGameSetup extends GameSetup {

    /**
     * Template copied into each new board. Cells with both indices in 2..9 form the 8x8 playing
     * field and start at 0 (empty), and the two-cell frame around them holds 0x60.
     */
    private static final byte[][] BOARD_PATTERN;

    static {
        BOARD_PATTERN = new byte[12][12];
        for (int j = 0; j < 12; j++) {
            for (int i = 0; i < 12; i++) {
                int pattern = j >= 2 && j < 10 && i >= 2 && i < 10 ? 0 : 0x60;
                BOARD_PATTERN[j][i] = (byte) pattern;
            }
        }
    }

    /**
     * Maps a board byte to its FEN letter, uppercase for white and lowercase for black. getFen
     * looks up each non-zero playing-field byte here.
     */
    private static final Map<Byte, String> fenPieceMap;

    static {
        fenPieceMap = new HashMap<Byte, String>();
        fenPieceMap.put(Oldschool.WPAWN, "P");
        fenPieceMap.put(Oldschool.WKNIGHT, "N");
        fenPieceMap.put(Oldschool.WBISHOP, "B");
        fenPieceMap.put(Oldschool.WROOK, "R");
        fenPieceMap.put(Oldschool.WQUEEN, "Q");
        fenPieceMap.put(Oldschool.WKING, "K");
        fenPieceMap.put(Oldschool.BPAWN, "p");
        fenPieceMap.put(Oldschool.BKNIGHT, "n");
        fenPieceMap.put(Oldschool.BBISHOP, "b");
        fenPieceMap.put(Oldschool.BROOK, "r");
        fenPieceMap.put(Oldschool.BQUEEN, "q");
        fenPieceMap.put(Oldschool.BKING, "k");
    }

    /**
     * Counts half-moves since the last capture or pawn move, so 100 means fifty moves by each
     * side.
     */
    private int fiftyMoveCounter = 0;
    /**
     * The key is the FEN without its en passant field, and the value is how many times that
     * position was stored.
     */
    private Map<String, Integer> repetitionMap = new HashMap<String, Integer>();

    /**
     * Indexed [x][y], with x taken from the file and y from the rank exactly as ChessArea computes
     * them.
     */
    final byte[][] expboard;
    final byte[][] texpboard;

    boolean[] KCASPOS;
    boolean[] QCASPOS;
    byte LASTJUMP;

    public ChessGameSetup() {
        expboard = new byte[12][12];
        texpboard = new byte[12][12];

        KCASPOS = new boolean[2];
        QCASPOS = new boolean[2];

        // The row-by-row copy gives this setup its own board, so areas writing into it leave
        // BOARD_PATTERN untouched.
        for (int i = 0; i < 12; i++) {
            System.arraycopy(BOARD_PATTERN[i], 0, expboard[i], 0, 12);
        }
    }

    public void increaseFiftyMoveCounter() {
        fiftyMoveCounter++;
    }

    public void resetFiftyMoveCounter() {
        fiftyMoveCounter = 0;
    }

    public boolean isFiftyMoveDrawClaimable() {
        return fiftyMoveCounter >= 100;
    }

    /**
     * Only sees positions recorded by storeFenForRepetitionCheck, and returns true once the
     * current one has been stored three or more times.
     */
    public boolean isRepetitionDrawClaimable() {
        String fen = getFen(false);

        Integer count = repetitionMap.get(fen);

        return count != null && count >= 3;
    }

    public void storeFenForRepetitionCheck() {
        String fen = getFen(false);

        Integer count = repetitionMap.get(fen);

        if (count == null) {
            repetitionMap.put(fen, 1);
        } else {
            repetitionMap.put(fen, count + 1);
        }
    }

    public String getFen(boolean full) {
        StringBuilder fen = new StringBuilder();

        int counter = 0;
        // The outer loop walks y 2..9, which is rank 8 down to rank 1, and the inner loop walks
        // files a..h, matching FEN row order. Runs of empty cells collapse into a digit, so a row
        // holding a black rook then seven empty cells gives "r7".
        for (int i = 2; i < 10; i++) {
            for (int j = 2; j < 10; j++) {
                byte code = expboard[j][i];

                if (code != 0) {
                    if (counter > 0)
                        fen.append(counter);

                    fen.append(fenPieceMap.get(code));
                    counter = 0;
                } else
                    counter++;
            }

            if (counter > 0)
                fen.append(counter);
            if (i < 9)
                fen.append("/");

            counter = 0;
        }

        StringBuilder castling = new StringBuilder();

        String cs = getFlag("cs");

        // The cs flag uses lowercase for white and uppercase for black, so the cases are swapped
        // here to give FEN's convention; "kqKQ" becomes "KQkq".
        if (cs.indexOf("k") != -1)
            castling.append("K");
        if (cs.indexOf("q") != -1)
            castling.append("Q");
        if (cs.indexOf("K") != -1)
            castling.append("k");
        if (cs.indexOf("Q") != -1)
            castling.append("q");

        if (castling.length() == 0)
            castling.append("-");

        // A side-to-move flag of "1" means white; halfmove and fullmove counters are never
        // appended.
        fen.append(" ").append(getFlag("sm").equals("1") ? "w" : "b").
                append(" ").append(castling);

        // Leaving out the en passant field when full is false makes positions that differ only
        // there count as the same for repetition.
        if (full)
            fen.append(" ").append(getFlag("ep"));

        return fen.toString();
    }

    @SuppressWarnings({"ConstantConditions"})
    public Map<Integer, Map<Piece.Type, Integer>> getPieceCounts() {
        Map<Integer, Map<Piece.Type, Integer>> pieceCounts = new HashMap<Integer, Map<Piece.Type, Integer>>();

        // Colors 1 and 2 each get every chess type preset to 0, so the lookups below return a
        // count rather than null.
        for (int i = 1; i <= 2; i++) {
            Map<Piece.Type, Integer> map = new HashMap<Piece.Type, Integer>();
            map.put(Chess.KING, 0);
            map.put(Chess.QUEEN, 0);
            map.put(Chess.ROOK, 0);
            map.put(Chess.BISHOP, 0);
            map.put(Chess.KNIGHT, 0);
            map.put(Chess.PAWN, 0);

            pieceCounts.put(i, map);
        }

        for (Piece piece : getPieces()) {
            Map<Piece.Type, Integer> pieceTypes = pieceCounts.get(piece.getColor());
            Assert.assertNotNull(pieceTypes);
            Integer count = pieceTypes.get(piece.getType());
            Assert.assertNotNull(count);

            pieceTypes.put(piece.getType(), count + 1);
        }

        // Exactly one king per side is required; any other count fails the assertion.
        Assert.assertTrue(pieceCounts.get(1).get(Chess.KING).
                equals(1));
        Assert.assertTrue(pieceCounts.get(2).get(Chess.KING).
                equals(1));

        return pieceCounts;
    }

    public boolean hasMatingMaterial(int playerColor) {
        boolean hasMaterial;
        Map<Integer, Map<Piece.Type, Integer>> pieceCounts = getPieceCounts();
        int queens = pieceCounts.get(playerColor).get(Chess.QUEEN);
        if (queens > 0)
            hasMaterial = true;
        else {
            int rooks = pieceCounts.get(playerColor).get(Chess.ROOK);
            if (rooks > 0)
                hasMaterial = true;
            else {
                int pawns = pieceCounts.get(playerColor).get(Chess.PAWN);
                if (pawns > 0)
                    hasMaterial = true;
                else {
                    int bishops = pieceCounts.get(playerColor).get(Chess.BISHOP);
                    int knights = pieceCounts.get(playerColor).get(Chess.KNIGHT);
                    // Without a queen, rook or pawn, mate counts as possible with two bishops,
                    // bishop plus knight, or three knights. A lone minor piece or two knights
                    // gives false.
                    hasMaterial =
                            bishops > 1 ? true
                                    : bishops == 1 && knights > 0 ? true : knights > 2;
                }
            }
        }

        return hasMaterial;
    }
}

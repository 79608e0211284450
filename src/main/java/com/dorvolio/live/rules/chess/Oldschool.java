/*
 * Generates legal chess moves and game outcomes on a byte-encoded 12 by 12 board held in the
 * ChessGameSetup. Each cell holds a color bit (64 or 32) plus a piece type in the low three bits,
 * and the playing area sits at indices 2 through 9 inside a two-cell margin. The public entry
 * points first load the side to move, the en passant file and the castling rights from the setup's
 * flags into its LASTJUMP, KCASPOS and QCASPOS fields. They then call genLegalMoves, which walks
 * each piece of that side and hands every candidate target to addLegal. addLegal replays the move
 * on the scratch board texpboard with tmakeMove and keeps it only if isChecked finds the mover's
 * king unattacked; getLegalMoves turns the surviving moves into GameMove objects, and
 * getResultList uses the same generation to detect mate, stalemate and draws.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.Area;
import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.Piece;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Oldschool {

    /**
     * Move kinds stored in LegalMove.legalType and read by tmakeMove; only ENPA, PROM, KCAS and
     * QCAS change the board beyond moving one piece, and the rest only label the move.
     */
    static final byte NORM = 0;
    static final byte ENPA = 1;
    static final byte PROM = 2;
    static final byte JUMP = 3;
    static final byte KGMV = 4;
    static final byte KRMV = 5;
    static final byte QRMV = 6;
    static final byte KCAS = 7;
    static final byte QCAS = 8;

    /**
     * Value of LASTJUMP when the en passant flag is "-"; the pawn tests compare it with i-3 and
     * i-1, which range only from -1 to 8, so 127 never matches.
     */
    static final byte NOJUMP = 127;

    /**
     * Piece types occupy the low three bits of a cell, which genLegalMoves extracts with & 0x7;
     * NONE marks an empty cell and is what the sliding scans step over.
     */
    static final byte NONE = 0;
    static final byte PAWN = 1;
    static final byte ROOK = 2;
    static final byte KNIGHT = 3;
    static final byte BISHOP = 4;
    static final byte QUEEN = 5;
    static final byte KING = 6;

    /**
     * Color bits: a cell's side is cell & BOTH, and BOTH - color gives the opposing color, e.g. 96
     * - 64 = 32.
     */
    static final byte WHITE = 64;
    static final byte BLACK = 32;
    static final byte BOTH = 96;

    /**
     * Full cell codes are color plus type, e.g. WPAWN = 64 + 1 = 65 and BKING = 32 + 6 = 38.
     */
    static final byte WPAWN = 65;
    static final byte WROOK = 66;
    static final byte WKNIGHT = 67;
    static final byte WBISHOP = 68;
    static final byte WQUEEN = 69;
    static final byte WKING = 70;

    static final byte BPAWN = 33;
    static final byte BROOK = 34;
    static final byte BKNIGHT = 35;
    static final byte BBISHOP = 36;
    static final byte BQUEEN = 37;
    static final byte BKING = 38;

    /**
     * Scans the whole board; the ranges 1 to 8 become array indices 2 to 9 inside genLegalMoves.
     */
    public static Set<GameMove> getLegalMoves(ChessGameSetup gameSetup) {
        return getLegalMoves(gameSetup, 1, 8, 1, 8);
    }

    /**
     * Returns the legal moves of the side to move whose origin lies in files iLow..iHigh and rows
     * jLow..jHigh, where file 1 is a and row 1 is rank 8, as isMoveLegal computes them. Each call
     * rewrites LASTJUMP, KCASPOS and QCASPOS on the setup before generating. Duplicates collapse
     * according to GameMove's own equality.
     */
    public static Set<GameMove> getLegalMoves(ChessGameSetup gameSetup, int iLow, int iHigh, int jLow, int jHigh) {
        Set<GameMove> moves = new HashSet<GameMove>();

        // Reset first so that an en passant file from a previous call cannot carry over when the
        // flag is "-".
        gameSetup.LASTJUMP = NOJUMP;
        byte side = gameSetup.getFlag("sm").equals("1") ? WHITE : BLACK;
        String ep = gameSetup.getFlag("ep");
        if (!ep.equals("-")) {
            // Only the file letter of the en passant flag is used: 'a' gives 0 and 'h' gives 7,
            // matching the i-3 and i-1 tests in genLegalMoves.
            gameSetup.LASTJUMP = (byte) (ep.charAt(0) - 97);
        }
        String cs = gameSetup.getFlag("cs");
        // Index 0 is set from lowercase letters and index 1 from uppercase; genLegalMoves reads
        // index 0 for white and index 1 for black.
        gameSetup.KCASPOS[0] = (cs.indexOf("k") != -1);
        gameSetup.KCASPOS[1] = (cs.indexOf("K") != -1);
        gameSetup.QCASPOS[0] = (cs.indexOf("q") != -1);
        gameSetup.QCASPOS[1] = (cs.indexOf("Q") != -1);


        for (LegalMove m : genLegalMoves(gameSetup, side, false, iLow, iHigh, jLow, jHigh)) {

            // Converts the 0..63 index back to an area id. For 52 the file is 52 % 8 = 4, giving
            // 'e', and the rank is 7 - 52 / 8 = 1, giving '2', so the id is "e2".
            String fromAreaId = "" + (char) (m.legalFrom % 8 + 97) + (char) (7 - m.legalFrom / 8 + 49);
            String toAreaId = "" + (char) (m.legalTo % 8 + 97) + (char) (7 - m.legalTo / 8 + 49);
            Piece piece;
            Area fromArea;
            Area toArea;

            fromArea = gameSetup.getArea(fromAreaId);
            toArea = gameSetup.getArea(toAreaId);
            // Takes the first piece on the origin area as the mover; this assumes the area's
            // pieces agree with expboard, since next() on an empty collection throws.
            piece = fromArea.getPieces().iterator().next();

            String additionalInfo = null;

            // A promotion to queen leaves the extra info null, just as an ordinary move does,
            // while rook, knight and bishop get a letter; any other piece code throws.
            if (m.legalType == PROM) {
                switch (m.legalProm) {
                    case ROOK:
                        additionalInfo = "r";
                        break;
                    case KNIGHT:
                        additionalInfo = "n";
                        break;
                    case BISHOP:
                        additionalInfo = "b";
                        break;
                    case QUEEN:
                        additionalInfo = null;
                        break;
                    default:
                        throw new RuntimeException("?");
                }
            }

            GameMove move = new GameMove(piece, fromArea, toArea, additionalInfo);
            moves.add(move);
        }

        return moves;

    }

    /**
     * Returns a two-element outcome list, index 0 for white and index 1 for black, with both
     * starting as NONE. It reloads the same flags as getLegalMoves, then looks for mate or
     * stalemate of the side to move. Only when moves exist does it test claimable draws and then
     * insufficient material.
     */
    public static List<GameResult> getResultList(ChessGameSetup gameSetup) {
        List<GameResult> result = new ArrayList<GameResult>(2);
        result.add(GameResult.NONE);
        result.add(GameResult.NONE);

        gameSetup.LASTJUMP = NOJUMP;
        byte side = gameSetup.getFlag("sm").equals("1") ? WHITE : BLACK;
        String ep = gameSetup.getFlag("ep");
        if (!ep.equals("-")) {
            gameSetup.LASTJUMP = (byte) (ep.charAt(0) - 97);
        }
        String cs = gameSetup.getFlag("cs");
        gameSetup.KCASPOS[0] = (cs.indexOf("k") != -1);
        gameSetup.KCASPOS[1] = (cs.indexOf("K") != -1);
        gameSetup.QCASPOS[0] = (cs.indexOf("q") != -1);
        gameSetup.QCASPOS[1] = (cs.indexOf("Q") != -1);

        // firstOnly stops generation as soon as one legal move exists, which is enough to decide
        // whether the side has no moves.
        if (genLegalMoves(gameSetup, side, true).isEmpty()) {
            String kingAreaId;

            if (side == WHITE) {
                kingAreaId = gameSetup.getFlag("wk");
            } else {
                kingAreaId = gameSetup.getFlag("bk");
            }
            // Converts the king's area id to cell indices: "e1" gives kingx 4 and kingy 7 - 0 = 7,
            // and the +2 margin offsets then give cell (6, 9).
            String areaName = gameSetup.getArea(kingAreaId).getId();
            int kingx = areaName.charAt(0) - 97;
            int kingy = 7 - (((int) areaName.charAt(1)) - 49);
            // No legal moves with the king attacked is checkmate for the side to move; no legal
            // moves without an attack is stalemate for both.
            if (isChecked(gameSetup.expboard, kingx + 2, kingy + 2, side)) {
                if (side == WHITE) {
                    result.set(0, GameResult.CHECKMATED);
                    result.set(1, GameResult.WIN);
                } else {
                    result.set(0, GameResult.WIN);
                    result.set(1, GameResult.CHECKMATED);
                }
            } else {
                result.set(0, GameResult.STALEMATE);
                result.set(1, GameResult.STALEMATE);
            }
        } else {
            // Claimable draws, then insufficient material

            if (gameSetup.isRepetitionDrawClaimable()) {
                result.set(0, GameResult.DRAW_BY_REPETITION);
                result.set(1, GameResult.DRAW_BY_REPETITION);
            } else if (gameSetup.isFiftyMoveDrawClaimable()) {
                result.set(0, GameResult.DRAW_BY_50_MOVE);
                result.set(1, GameResult.DRAW_BY_50_MOVE);
            }


            // Insufficient material is tested only with at most four pieces on the board, and two
            // pieces count as insufficient outright.
            int pieceCount = gameSetup.getPieces().size();
            if (pieceCount <= 4){
                boolean insufficient = false;
                Map<Integer, Map<Piece.Type, Integer>> pieceCounts = gameSetup.getPieceCounts();

                if (pieceCount == 2){
                    insufficient = true;
                } else if (pieceCount == 3 && pieceCounts.get(1).get(Chess.BISHOP).equals(1)){
                    insufficient = true;
                } else if (pieceCount == 3 && pieceCounts.get(2).get(Chess.BISHOP).equals(1)){
                    insufficient = true;
                } else if (pieceCount == 3 && pieceCounts.get(1).get(Chess.KNIGHT).equals(1)){
                    insufficient = true;
                } else if (pieceCount == 3 && pieceCounts.get(2).get(Chess.KNIGHT).equals(1)){
                    insufficient = true;
                } else if (pieceCount == 4 && pieceCounts.get(1).get(Chess.BISHOP) == 1 &&
                        pieceCounts.get(2).get(Chess.BISHOP) == 1) {
                    Integer colorTest = null;
                    for (Piece p : gameSetup.getPieces()) {
                        if (p.getType() == Chess.BISHOP) {
                            if (colorTest == null) {
                                colorTest = p.getArea().getColor();
                            } else if (colorTest.equals(p.getArea().getColor())) {
                                insufficient = true;
                            } else {
                                break;
                            }
                        }
                    }
                }

                // Applied after the claimable-draw checks, so it replaces a repetition or
                // fifty-move result when both apply.
                if (insufficient){
                    result.set(0, GameResult.DRAW_BY_INSUFFICIENT_MATERIAL);
                    result.set(1, GameResult.DRAW_BY_INSUFFICIENT_MATERIAL);
                }
            }

        }

        return result;
    }

    /**
     * Applies a move in place on the given board without any legality checks. The piece moves; en
     * passant removes the pawn at (tx, fy); a promotion replaces the arrived piece with color +
     * prom. Castling also moves the rook, from fx+3 to fx+1 on the king side and from fx-4 to fx-1
     * on the queen side. The rook-move and king-move labels are applied as plain moves, and the
     * method always returns true.
     */
    static boolean tmakeMove(byte[][] texpboard, int fx, int fy, int tx, int ty, int color, byte type, int prom) {
        texpboard[tx][ty] = texpboard[fx][fy];
        texpboard[fx][fy] = NONE;
        if (type == ENPA) {
            // The captured pawn sits on the target file but on the mover's starting row, not on
            // the target square.
            texpboard[tx][fy] = NONE;
        }
        if (type == PROM) {
            texpboard[tx][ty] = (byte) (color + prom);
        }
        if (type == KCAS) {
            texpboard[fx + 1][fy] = texpboard[fx + 3][fy];
            texpboard[fx + 3][fy] = NONE;
        }
        if (type == QCAS) {
            texpboard[fx - 1][fy] = texpboard[fx - 4][fy];
            texpboard[fx - 4][fy] = NONE;
        }
        return true;
    }

    /**
     * Tells whether cell (x, y) is attacked by the side opposite view, reading expb with the
     * margin offsets already applied. It checks pawns, knights, diagonal and straight sliders, and
     * then an adjacent king. Neighbour lookups reach two cells out, so x and y must lie in 2..9.
     */
    static boolean isChecked(byte[][] expb, int x, int y, int view) {
        int o, oKNIGHT, oBISHOP, oROOK, oQUEEN, oKING;

        // o is the attacking color: for view WHITE it is 96 - 64 = 32, so oKNIGHT = 35, which is
        // BKNIGHT.
        o = BOTH - view;
        oKNIGHT = o + KNIGHT;
        oBISHOP = o + BISHOP;
        oROOK = o + ROOK;
        oQUEEN = o + QUEEN;
        oKING = o + KING;
        if (view == WHITE) {
            // Lower y lies toward rank 8, so a black pawn attacks from row y-1 and a white pawn
            // from row y+1.
            if (expb[x - 1][y - 1] == BPAWN || expb[x + 1][y - 1] == BPAWN) {
                return (true);
            }
        } else if (expb[x - 1][y + 1] == WPAWN || expb[x + 1][y + 1] == WPAWN) {
            return (true);
        }

        if (expb[x + 1][y + 2] == oKNIGHT || expb[x + 1][y - 2] == oKNIGHT ||
                expb[x - 1][y + 2] == oKNIGHT || expb[x - 1][y - 2] == oKNIGHT ||
                expb[x + 2][y + 1] == oKNIGHT || expb[x + 2][y - 1] == oKNIGHT ||
                expb[x - 2][y + 1] == oKNIGHT || expb[x - 2][y - 1] == oKNIGHT)
            return (true);

        int dx, dy;
        int px, py;
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    dx = 1;
                    dy = 1;
                    break;
                case 1:
                    dx = 1;
                    dy = -1;
                    break;
                case 2:
                    dx = -1;
                    dy = 1;
                    break;
                default:
                    dx = -1;
                    dy = -1;
            }
            px = x;
            py = y;

            // Steps until the first non-empty cell, so the loop needs the margin cells not to hold
            // NONE in order to stop inside the array. The first piece met is the only one that can
            // attack along this line.
            do {
                px += dx;
                py += dy;
            } while (expb[px][py] == NONE);

            if ((expb[px][py] == oBISHOP) || (expb[px][py] == oQUEEN))
                return (true);
        }

        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    dx = 1;
                    dy = 0;
                    break;
                case 1:
                    dx = -1;
                    dy = 0;
                    break;
                case 2:
                    dx = 0;
                    dy = 1;
                    break;
                default:
                    dx = 0;
                    dy = -1;
            }
            px = x;
            py = y;

            do {
                px += dx;
                py += dy;
            } while (expb[px][py] == NONE);

            if ((expb[px][py] == oROOK) || (expb[px][py] == oQUEEN))
                return (true);
        }

        // The opposing king counts as an attacker, which stops a king from moving next to the
        // other king.
        if ((expb[x + 1][y] == oKING) || (expb[x + 1][y + 1] == oKING) || (expb[x][y + 1] == oKING) || (expb[x - 1][y + 1] == oKING) ||
                (expb[x - 1][y] == oKING) || (expb[x - 1][y - 1] == oKING) || (expb[x][y - 1] == oKING) || (expb[x + 1][y - 1] == oKING))
            return (true);

        return (false);
    }

    /**
     * Tests one candidate move from (FromX, FromY) to (ToX, ToY) and appends it to legalMoves when
     * the mover's own king is not attacked afterwards. The return value tells the sliding loops in
     * genLegalMoves whether to go on. It is true only when the target was empty and false on a
     * capture or an own piece, whether or not the move itself was kept.
     */
    static boolean addLegal(ChessGameSetup gameSetup, Collection<LegalMove> legalMoves, int FromX, int FromY, int ToX, int ToY, byte color, byte type) {

        int kx = 0, ky = 0;
        boolean br, br1;
        byte king;
        LegalMove m;
        byte[][] expboard = gameSetup.expboard;
        byte[][] texpboard = gameSetup.texpboard;

        // A target holding a piece of the mover's own color is rejected at once, which also ends a
        // sliding line.
        if ((expboard[ToX][ToY] & color) == 0) {
            if (type == PROM) {
                // A promotion yields up to four LegalMoves, one each for knight, bishop, rook and
                // queen, each tested on a fresh copy of the board.
                for (int k = 0; k < 4; k++) {
                    king = (byte) (color + KING);
                    // Restores the scratch board from the real one; tmakeMove below edits only
                    // texpboard, so expboard stays unchanged.
                    for (int i = 0; i < 12; i++)
                        System.arraycopy(expboard[i], 0, texpboard[i], 0, 12);
                    int prom;
                    switch (k) {
                        case 0:
                            prom = KNIGHT;
                            break;
                        case 1:
                            prom = BISHOP;
                            break;
                        case 2:
                            prom = ROOK;
                            break;
                        default:
                            prom = QUEEN;
                    }

                    tmakeMove(texpboard, FromX, FromY, ToX, ToY, color, type, prom);

                    // Finds the mover's king after the move, which matters when the king itself is
                    // the piece that moved.
                    br = false;
                    for (int i = 2; ((i < 10) && (!br)); i++) {
                        for (int j = 2; j < 10; j++) {
                            if (texpboard[i][j] == king) {
                                kx = i;
                                ky = j;
                                br = true;
                                break;
                            }
                        }
                    }

                    if (!isChecked(texpboard, kx, ky, color)) {
                        // Searches for the opposing king so that legalCheck can record whether
                        // this move gives check.
                        king = (byte) (BOTH - color + KING);
                        br1 = false;
                        for (int i = 2; ((i < 10) && (!br1)); i++) {
                            for (int j = 2; j < 10; j++) {
                                if (texpboard[i][j] == king) {
                                    kx = i;
                                    ky = j;
                                    br1 = true;
                                    break;
                                }
                            }
                        }
                        m = new LegalMove();
                        // Packs cells into 0..63 with 0 at a8: a move from cell (6, 8), square e2,
                        // is stored as 4 + 6 * 8 = 52.
                        m.legalFrom = FromX - 2 + (FromY - 2) * 8;
                        m.legalTo = ToX - 2 + (ToY - 2) * 8;
                        m.legalType = type;
                        m.legalCheck = isChecked(texpboard, kx, ky, BOTH - color);
                        m.legalProm = prom;
                        legalMoves.add(m);
                    }
                }
            } else {
                king = (byte) (color + KING);
                for (int i = 0; i < 12; i++)
                    System.arraycopy(expboard[i], 0, texpboard[i], 0, 12);

                tmakeMove(texpboard, FromX, FromY, ToX, ToY, color, type, 0);

                br = false;
                for (int i = 2; ((i < 10) && (!br)); i++) {
                    for (int j = 2; j < 10; j++) {
                        if (texpboard[i][j] == king) {
                            kx = i;
                            ky = j;
                            br = true;
                            break;
                        }
                    }
                }

                if (!isChecked(texpboard, kx, ky, color)) {
                    king = (byte) (BOTH - color + KING);
                    br = false;
                    for (int i = 2; i < 10 && !br; i++)
                        for (int j = 2; j < 10; j++) {
                            if (texpboard[i][j] == king) {
                                kx = i;
                                ky = j;
                                br = true;
                                break;
                            }
                        }
                    m = new LegalMove();
                    m.legalFrom = FromX - 2 + (FromY - 2) * 8;
                    m.legalTo = ToX - 2 + (ToY - 2) * 8;
                    m.legalType = type;
                    m.legalCheck = isChecked(texpboard, kx, ky, BOTH - color);
                    legalMoves.add(m);
                }
            }
            // Continues a sliding scan only through empty squares. It does so even when the move
            // was dropped for exposing the king, since a farther square on the same line can still
            // be legal, for example for a pinned piece moving along its pin line.
            return ((expboard[ToX][ToY] & BOTH) == 0);
        }
        return (false);
    }

    /**
     * Whole-board variant, used by getResultList.
     */
    private static Collection<LegalMove> genLegalMoves(ChessGameSetup gameSetup, byte c, boolean firstOnly) {
        return genLegalMoves(gameSetup, c, firstOnly, 1, 8, 1, 8);
    }

    /**
     * Collects the legal moves of color c from cells with i in iLow+1..iHigh+1 and j in
     * jLow+1..jHigh+1. It dispatches on the type bits of each own piece to that piece's candidate
     * squares, all of which pass through addLegal. With firstOnly set it returns once a cell has
     * produced at least one move. It reads LASTJUMP, KCASPOS and QCASPOS, which the caller must
     * load first.
     */
    private static Collection<LegalMove> genLegalMoves(ChessGameSetup gameSetup, byte c, boolean firstOnly, int iLow, int iHigh, int jLow, int jHigh) {
        byte[][] expboard = gameSetup.expboard;
        byte type;
        Collection<LegalMove> legalMoves = new LinkedList<LegalMove>();

        for (int i = iLow + 1; i <= iHigh + 1; i++) {
            for (int j = jLow + 1; j <= jHigh + 1; j++) {
                if ((expboard[i][j] & BOTH) == c) {
                    switch (expboard[i][j] & 0x7) {

                        case PAWN:
                            if (c == WHITE) {
                                type = NORM;
                                // Row 3 is rank 7, so every white pawn move from there, push or
                                // capture, is a promotion into row 2.
                                if (j == 3)
                                    type = PROM;
                                if ((expboard[i][j - 1] & BOTH) == 0) {
                                    addLegal(gameSetup, legalMoves, i, j, i, j - 1, c, type);
                                    // The double push is allowed only from row 8 (rank 2), and
                                    // only when the single-push square was empty too, as the
                                    // enclosing test requires.
                                    if (j == 8)
                                        if ((expboard[i][j - 2] & BOTH) == 0)
                                            addLegal(gameSetup, legalMoves, i, j, i, j - 2, c, JUMP);
                                }
                                if ((expboard[i - 1][j - 1] & BOTH) == BLACK)
                                    addLegal(gameSetup, legalMoves, i, j, i - 1, j - 1, c, type);
                                if ((expboard[i + 1][j - 1] & BOTH) == BLACK)
                                    addLegal(gameSetup, legalMoves, i, j, i + 1, j - 1, c, type);
                                // En passant from row 5 (rank 5): a LASTJUMP of i-3 is the file to
                                // the left and i-1 the file to the right. For a pawn on e5 (i =
                                // 6), LASTJUMP 3 allows the capture to d6 and LASTJUMP 5 allows
                                // the capture to f6.
                                if ((gameSetup.LASTJUMP == (i - 3)) && (j == 5))
                                    addLegal(gameSetup, legalMoves, i, j, i - 1, j - 1, c, ENPA);
                                if ((gameSetup.LASTJUMP == (i - 1)) && (j == 5))
                                    addLegal(gameSetup, legalMoves, i, j, i + 1, j - 1, c, ENPA);
                            } else {
                                type = NORM;
                                // For black the rows mirror: row 8 (rank 2) promotes, row 3 (rank
                                // 7) allows the double push and row 6 (rank 4) allows en passant.
                                if (j == 8)
                                    type = PROM;
                                if ((expboard[i][j + 1] & BOTH) == 0) {
                                    addLegal(gameSetup, legalMoves, i, j, i, j + 1, c, type);
                                    if (j == 3)
                                        if ((expboard[i][j + 2] & BOTH) == 0)
                                            addLegal(gameSetup, legalMoves, i, j, i, j + 2, c, JUMP);
                                }
                                if ((expboard[i - 1][j + 1] & BOTH) == WHITE)
                                    addLegal(gameSetup, legalMoves, i, j, i - 1, j + 1, c, type);
                                if ((expboard[i + 1][j + 1] & BOTH) == WHITE)
                                    addLegal(gameSetup, legalMoves, i, j, i + 1, j + 1, c, type);
                                if ((gameSetup.LASTJUMP == (i - 3)) && (j == 6))
                                    addLegal(gameSetup, legalMoves, i, j, i - 1, j + 1, c, ENPA);
                                if ((gameSetup.LASTJUMP == (i - 1)) && (j == 6))
                                    addLegal(gameSetup, legalMoves, i, j, i + 1, j + 1, c, ENPA);
                            }
                            break;

                        case ROOK:
                            type = NORM;
                            // A rook on its own side's corner cell is tagged QRMV for the a-file
                            // or KRMV for the h-file instead of NORM. tmakeMove moves it as a
                            // plain piece, so the tag shows only in legalType.
                            if (c == WHITE) {
                                if ((i == 2) && (j == 9))
                                    type = QRMV;
                                if ((i == 9) && (j == 9))
                                    type = KRMV;
                            } else {
                                if ((i == 2) && (j == 2))
                                    type = QRMV;
                                if ((i == 9) && (j == 2))
                                    type = KRMV;
                            }
                            for (int k = 0; k < 4; k++) {
                                int dx, dy;
                                switch (k) {
                                    case 0:
                                        dx = 1;
                                        dy = 0;
                                        break;
                                    case 1:
                                        dx = -1;
                                        dy = 0;
                                        break;
                                    case 2:
                                        dx = 0;
                                        dy = 1;
                                        break;
                                    default:
                                        dx = 0;
                                        dy = -1;
                                }

                                int px = i;
                                int py = j;
                                // Each direction continues while addLegal reports an empty target,
                                // so a line ends at the first capture or blocker.
                                do {
                                    px += dx;
                                    py += dy;
                                } while (addLegal(gameSetup, legalMoves, i, j, px, py, c, type));
                            }
                            break;

                        case KNIGHT:
                            // Knight jumps need no path check; each of the eight targets goes
                            // straight to addLegal.
                            addLegal(gameSetup, legalMoves, i, j, i + 1, j + 2, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i + 1, j - 2, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i - 1, j + 2, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i - 1, j - 2, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i + 2, j + 1, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i + 2, j - 1, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i - 2, j + 1, c, NORM);
                            addLegal(gameSetup, legalMoves, i, j, i - 2, j - 1, c, NORM);
                            break;

                        case BISHOP:
                            for (int k = 0; k < 4; k++) {
                                int dx, dy;
                                switch (k) {
                                    case 0:
                                        dx = 1;
                                        dy = 1;
                                        break;
                                    case 1:
                                        dx = 1;
                                        dy = -1;
                                        break;
                                    case 2:
                                        dx = -1;
                                        dy = 1;
                                        break;
                                    default:
                                        dx = -1;
                                        dy = -1;
                                }
                                int px = i;
                                int py = j;
                                do {
                                    px += dx;
                                    py += dy;
                                } while (addLegal(gameSetup, legalMoves, i, j, px, py, c, NORM));
                            }
                            break;

                        case QUEEN:
                            // The queen combines the bishop's four diagonal directions with the
                            // rook's four straight ones.
                            for (int k = 0; k < 8; k++) {
                                int dx, dy;
                                switch (k) {
                                    case 0:
                                        dx = 1;
                                        dy = 1;
                                        break;
                                    case 1:
                                        dx = 1;
                                        dy = -1;
                                        break;
                                    case 2:
                                        dx = -1;
                                        dy = 1;
                                        break;
                                    case 3:
                                        dx = -1;
                                        dy = -1;
                                        break;
                                    case 4:
                                        dx = 1;
                                        dy = 0;
                                        break;
                                    case 5:
                                        dx = -1;
                                        dy = 0;
                                        break;
                                    case 6:
                                        dx = 0;
                                        dy = 1;
                                        break;
                                    default:
                                        dx = 0;
                                        dy = -1;
                                }
                                int px = i;
                                int py = j;
                                do {
                                    px += dx;
                                    py += dy;
                                } while (addLegal(gameSetup, legalMoves, i, j, px, py, c, NORM));
                            }
                            break;

                        case KING:
                            addLegal(gameSetup, legalMoves, i, j, i + 1, j, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i + 1, j + 1, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i, j + 1, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i - 1, j + 1, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i - 1, j, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i - 1, j - 1, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i, j - 1, c, KGMV);
                            addLegal(gameSetup, legalMoves, i, j, i + 1, j - 1, c, KGMV);
                            if (c == WHITE) {
                                // King-side castling for white needs the index 0 right, f1 and g1
                                // empty, and e1, f1 and g1 unattacked on the current board;
                                // addLegal then tests the final position again. The target i+2 is
                                // taken from the king's current cell.
                                if (gameSetup.KCASPOS[0] && expboard[7][9] == NONE && expboard[8][9] == NONE && !isChecked(expboard, 6, 9, c)
                                        && !isChecked(expboard, 7, 9, c) && !isChecked(expboard, 8, 9, c))
                                    addLegal(gameSetup, legalMoves, i, j, i + 2, j, c, KCAS);
                                // Queen-side castling needs b1, c1 and d1 empty but only c1, d1
                                // and e1 unattacked, since the king never crosses b1.
                                if (gameSetup.QCASPOS[0] && expboard[3][9] == NONE && expboard[4][9] == NONE && expboard[5][9] == NONE && !isChecked(expboard, 4, 9, c)
                                        && !isChecked(expboard, 5, 9, c) && !isChecked(expboard, 6, 9, c))
                                    addLegal(gameSetup, legalMoves, i, j, i - 2, j, c, QCAS);
                            } else {
                                // Black mirrors the white tests on row 2 (rank 8), using index 1
                                // of the castling flags.
                                if (gameSetup.KCASPOS[1] && expboard[7][2] == NONE && expboard[8][2] == NONE && !isChecked(expboard, 6, 2, c)
                                        && !isChecked(expboard, 7, 2, c) && !isChecked(expboard, 8, 2, c))
                                    addLegal(gameSetup, legalMoves, i, j, i + 2, j, c, KCAS);
                                if (gameSetup.QCASPOS[1] && expboard[3][2] == NONE && expboard[4][2] == NONE && expboard[5][2] == NONE && !isChecked(expboard, 4, 2, c)
                                        && !isChecked(expboard, 5, 2, c) && !isChecked(expboard, 6, 2, c))
                                    addLegal(gameSetup, legalMoves, i, j, i - 2, j, c, QCAS);
                            }
                    }

                    // Tested after each own piece, so a single piece may add several moves before
                    // the method returns.
                    if (firstOnly && !legalMoves.isEmpty()) {
                        return legalMoves;
                    }

                }
            }
        }
        return legalMoves;
    }

    /**
     * Converts the origin id into the 1..8 ranges used by getLegalMoves: "e2" gives i = 4 + 1 = 5
     * and j = 8 - 1 = 7. It then generates moves for that one square only and checks set
     * membership, which relies on GameMove equality.
     */
    public static boolean isMoveLegal(GameMove gameMove, ChessGameSetup gameSetup) {
        String fromAreaId = gameMove.getFromArea().getId();
        int i = (fromAreaId.charAt(0) - 97) + 1;
        int j = 8 - (fromAreaId.charAt(1) - 49);
        Set<GameMove> moves = getLegalMoves(gameSetup, i, i, j, j);
        return moves.contains(gameMove);
    }

    /**
     * One generated move in packed form: origin and target as 0..63 indices with 0 at a8, the move
     * kind from the type constants, and whether the move puts the opposing king in check. For
     * promotions it also holds the chosen piece type; legalProm stays 0 for other moves.
     */
    public static final class LegalMove {
        int legalFrom;
        int legalTo;
        byte legalType;
        boolean legalCheck;
        int legalProm;
    }
}

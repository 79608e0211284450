/*
 * Tests the chess rules by building positions from FEN text, generating legal moves, and playing
 * moves in coordinate form. Each move is turned into the live move code, decoded back against the
 * position and then applied, so the encoder is tested along with the rules. Move-tree leaf counts
 * check move generation. Played games check castling, en passant, promotion and the rejection of
 * illegal moves. Result lists cover mate, stalemate, repetition and material draws, and generated
 * SAN is checked for each kind of special move.
 */
package com.dorvolio.live.rules.chess;

import com.dorvolio.live.rules.GameMove;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.MoveNotationGenerator;
import com.dorvolio.live.util.Notation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class ChessRulesTest {

    private static final ChessRules RULES = ChessRules.getInstance();

    /** Builds a position from FEN placement, side, castling and en passant fields. */
    static ChessGameSetup load(String fen) {
        // Splits the FEN into its fields: placement, side to move, castling rights and an optional
        // en passant square. Placement rows are listed from rank 8 down to rank 1.
        String[] f = fen.split(" ");
        ChessGameSetup setup = new ChessGameSetup();
        String[] rows = f[0].split("/");
        for (int rank = 8; rank >= 1; rank--) {
            int file = 0;
            for (char c : rows[8 - rank].toCharArray()) {
                // A digit stands for that many empty squares, and a letter for one piece. For
                // example, "3PN3" gives three empty areas, then a pawn on d and a knight on e,
                // then three more empty areas.
                for (int n = Character.isDigit(c) ? c - '0' : 1; n > 0; n--, file++) {
                    String id = "" + (char) ('a' + file) + rank;
                    // The area colour comes from the parity of the file index plus the rank: a1
                    // (0+1, odd) gets 2 and b1 (1+1, even) gets 1.
                    ChessArea area = new ChessArea(setup, id, (file + rank) % 2 == 0 ? 1 : 2);
                    if (!Character.isDigit(c)) {
                        int color = Character.isUpperCase(c) ? 1 : 2;
                        area.addPiece(new ChessPiece(setup, id, (ChessPiece.Type) Chess.getPieceType("" + c), color));
                        // The king's square is stored in the "wk" or "bk" flag as soon as the king
                        // is placed.
                        if (c == 'K' || c == 'k') {
                            setup.setFlag(color == 1 ? "wk" : "bk", id);
                        }
                    }
                }
            }
        }
        // The "sm" flag is "1" when white is to move and "2" when black is.
        setup.setFlag("sm", f[1].equals("w") ? "1" : "2");
        String cs = "";
        // The castling flag always has four characters in the order K, Q, k, q. A right that is
        // present is written with its case flipped, and a missing one is written as "-": "KQ"
        // becomes "kq--".
        for (String right : new String[]{"K", "Q", "k", "q"}) {
            cs += f[2].contains(right) ? (right.equals(right.toUpperCase()) ? right.toLowerCase() : right.toUpperCase()) : "-";
        }
        setup.setFlag("cs", cs);
        // The en passant flag is "-" when the FEN has no fourth field.
        setup.setFlag("ep", f.length > 3 ? f[3] : "-");
        return setup;
    }

    /**
     * Counts the leaf nodes of the legal-move tree. At depth 1 it returns the move count directly
     * instead of playing the moves.
     */
    private static long perft(ChessGameSetup setup, int depth) {
        if (depth == 1) {
            return RULES.getLegalMoves(setup).size();
        }
        long count = 0;
        // Each child position is rebuilt from this FEN, so the parent setup is never changed while
        // its move list is being walked.
        String fen = setup.getFen(true);
        for (GameMove move : RULES.getLegalMoves(setup)) {
            ChessGameSetup copy = load(fen);
            RULES.makeMove(StandardChessMoveEncoder.decodeMove(Notation.coord2live(coord(move)), copy), copy);
            count += perft(copy, depth - 1);
        }
        return count;
    }

    /**
     * Joins the from and to squares with the extra info, which a promotion carries as a piece
     * letter. For example, b7a8 plus "r" gives "b7a8r".
     */
    private static String coord(GameMove move) {
        String info = move.getAdditionalInfo();
        return move.getFromArea().getId() + move.getToArea().getId() + (info != null ? info : "");
    }

    /** Plays moves given in coordinate notation through the live code. */
    private static void play(GameSetup setup, String... moves) {
        for (String move : moves) {
            RULES.makeMove(StandardChessMoveEncoder.decodeMove(Notation.coord2live(move), setup), setup);
        }
    }

    @Test
    public void legalMoveCountsAreThePerftNumbers() {
        assertEquals(8902, perft((ChessGameSetup) RULES.createDefaultGameSetup(), 3));
        // castling, en passant and promotions
        assertEquals(97862, perft(load("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -"), 3));
        assertEquals(2812, perft(load("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - -"), 3));
        // a knight takes the rook on h1: the right to castle there goes with it
        assertEquals(62379, perft(load("rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ -"), 3));
    }

    @Test
    public void playsCastlingEnPassantAndPromotionAndRefusesIllegalMoves() {
        GameSetup setup = RULES.createDefaultGameSetup();
        // The sequence includes an en passant capture (e5d6), and then both sides castle kingside.
        // The castling field therefore ends as "-".
        play(setup, "e2e4", "g8f6", "e4e5", "d7d5", "e5d6", "e7d6", "g1f3", "f8e7", "f1c4", "e8g8", "e1g1");
        assertEquals("rnbq1rk1/ppp1bppp/3p1n2/8/2B5/5N2/PPPP1PPP/RNBQ1RK1 b - -", ((ChessGameSetup) setup).getFen(true));

        ChessGameSetup promotion = load("8/1P6/8/8/8/8/k6p/4K3 w - -");
        // A promotion with a letter takes that piece. "h2h1" has no letter and becomes a queen, as
        // the expected FEN shows.
        play(promotion, "b7b8n", "h2h1");
        assertEquals("1N6/8/8/8/8/8/k7/4K2q w - -", promotion.getFen(true));

        // The queen on h1 attacks every square of rank 1 up to the king, so the king cannot step
        // to f1.
        GameMove illegal = StandardChessMoveEncoder.decodeMove(Notation.coord2live("e1f1"), promotion);
        assertFalse(RULES.isMoveLegal(illegal, promotion));
        try {
            // An illegal move must throw, and the position must be left exactly as it was.
            RULES.makeMove(illegal, promotion);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("1N6/8/8/8/8/8/k7/4K2q w - -", promotion.getFen(true));
        }
    }

    @Test
    public void resultsOfMateStalemateRepetitionAndMaterial() {
        GameSetup setup = RULES.createDefaultGameSetup();
        assertEquals(Arrays.asList(GameResult.NONE, GameResult.NONE), RULES.getResultList(setup));
        play(setup, "f2f3", "e7e5", "g2g4", "d8h4");
        // After this mate, white, who is to move, is listed first as CHECKMATED and black is
        // listed as WIN.
        assertEquals(Arrays.asList(GameResult.CHECKMATED, GameResult.WIN), RULES.getResultList(setup));

        // The black king on a8 is not in check, but a7, b7 and b8 are all covered. Both entries
        // are therefore STALEMATE.
        assertEquals(Arrays.asList(GameResult.STALEMATE, GameResult.STALEMATE), RULES.getResultList(load("k7/2Q5/1K6/8/8/8/8/8 b - -")));

        // the start position is stored only after moves, so the third return is its fourth time
        setup = RULES.createDefaultGameSetup();
        for (int i = 0; i < 2; i++) {
            play(setup, "g1f3", "g8f6", "f3g1", "f6g8");
        }
        assertEquals(GameResult.NONE, RULES.getResultList(setup).get(0));
        play(setup, "g1f3", "g8f6", "f3g1", "f6g8");
        assertEquals(GameResult.DRAW_BY_REPETITION, RULES.getResultList(setup).get(0));

        List<GameResult> draw = Arrays.asList(GameResult.DRAW_BY_INSUFFICIENT_MATERIAL, GameResult.DRAW_BY_INSUFFICIENT_MATERIAL);
        // The bishops stand on d6 (3+6) and e3 (4+3), both odd by the area parity. Same-coloured
        // bishops are a material draw.
        assertEquals(draw, RULES.getResultList(load("8/8/3bk3/8/8/3KB3/8/8 w - -")));
        // Moving the black bishop to c6 (2+6, even) puts it on the other colour, so the position
        // is no longer drawn.
        assertFalse(draw.equals(RULES.getResultList(load("8/8/2b1k3/8/8/3KB3/8/8 w - -"))));
        // a capture leaves king and knight against king
        ChessGameSetup capture = load("8/8/3k4/8/8/2n5/8/K1R5 b - -");
        play(capture, "c3a2", "c1c6", "d6c6");
        assertEquals(draw, RULES.getResultList(capture));
    }

    @Test
    public void fenSanAndMoveCodes() {
        assertEquals("mC", Notation.coord2live("e2e4"));
        assertEquals("e2e4", Notation.live2coord("mC"));
        for (String move : new String[]{"e7e8n", "d7e8r", "h7g8b", "g7g8r", "a2a1b", "b2a1n", "e7e8"}) {
            assertEquals(move, Notation.live2coord(Notation.coord2live(move)));
        }
        // Promotion to a queen comes back without a letter, so a queen is implied by a bare
        // four-character move.
        assertEquals("e7e8", Notation.live2coord(Notation.coord2live("e7e8q")));
        // A move string is read as two-character live codes, so "mCYI" gives two moves.
        assertEquals(Arrays.asList("e2e4", "c7c5"), Notation.movesToList("mCYI"));
        assertEquals("e2e4 c7c5", Notation.movesToString("mCYI", " "));

        // The en passant square d6 is set, and knights on b1 and f3 can both reach d2. Both
        // castling sides are open, and a pawn on b7 can take the rook on a8.
        ChessGameSetup setup = load("r3k2r/1P6/8/3pP3/8/5N2/8/RN2K2R w KQkq d6");
        MoveNotationGenerator san = new StandardAlgebraicNotationGenerator(setup, RULES);
        String[] moves = {"e5d6", "b1d2", "e1c1", "b7a8r"};
        // Black replies between white moves so that white is again to move each time.
        String[] replies = {"h8h7", "h7h8", "e8d8"};
        // The knight move is disambiguated by file. The capturing promotion checks the king on d8
        // along rank 8, so it gets "+".
        String[] expected = {"exd6", "Nbd2", "O-O-O", "bxa8=R+"};
        for (int i = 0; i < moves.length; i++) {
            GameMove move = StandardChessMoveEncoder.decodeMove(Notation.coord2live(moves[i]), setup);
            assertEquals(i == 3 ? "r" : null, move.getAdditionalInfo());
            assertEquals(expected[i], san.getMoveNotation(move));
            RULES.makeMove(move, setup);
            if (i < replies.length) {
                play(setup, replies[i]);
            }
        }
        assertEquals("R2k3r/8/3P4/8/8/5N2/3N4/2KR3R b - -", setup.getFen(true));

        setup = (ChessGameSetup) RULES.createDefaultGameSetup();
        play(setup, "f2f3", "e7e5", "g2g4");
        // A mating move gets "#" instead of "+".
        assertEquals("Qh4#", new StandardAlgebraicNotationGenerator(setup, RULES)
                .getMoveNotation(StandardChessMoveEncoder.decodeMove(Notation.coord2live("d8h4"), setup)));
    }
}

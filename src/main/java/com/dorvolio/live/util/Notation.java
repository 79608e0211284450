package com.dorvolio.live.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the live move code and coordinate notation. The live code gives each move two
 * characters, one per square, the squares a1, b1, ..., h1, a2, ..., h8 taking the symbols a-z,
 * A-Z, 0-9, '!' and '?' in that order ("e2e4" is "mC"). Coordinate notation is the rules
 * engine's square ids with the promotion piece letter after them ("e7e8n").
 * <p>
 * A pawn reaching the last rank becomes a queen, so a queen promotion is a plain move. An
 * under-promotion takes a pair no piece can move: the from-square, then a square on the far side
 * of the board whose rank names the piece (knight, bishop, rook: ranks 1, 2, 3 for white, 8, 7, 6
 * for black) and whose file is the target file for a capture, or two files beside the pawn's file
 * (to the right, or to the left from the g and h files) for a straight step. So "e7e8n" is "0g"
 * and "d7e8r" is "Zu".
 */
public class Notation {
    /** The square symbols, a1 first. */
    private static final String SQUARES = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!?";

    /** The under-promotion pieces, in the order of the ranks below. */
    private static final String PROMOTION_PIECES = "nbr";
    /** The ranks naming those pieces, white's then black's. */
    private static final String PROMOTION_RANKS = "123876";

    private Notation() {
    }

    /**
     * @param twoChars one move in the live code
     * @return the move in coordinate notation
     * @throws IllegalArgumentException if the code is no move
     */
    public static String live2coord(String twoChars) {
        if (twoChars == null || twoChars.length() != 2) {
            throw new IllegalArgumentException("Not a live move: " + twoChars);
        }
        String from = square(twoChars.charAt(0));
        String to = square(twoChars.charAt(1));
        int dx = Math.abs(to.charAt(0) - from.charAt(0));
        int piece = PROMOTION_RANKS.indexOf(to.charAt(1));
        if (dx >= 1 && dx <= 2 && (from.charAt(1) == '7' && piece >= 0 && piece < 3
                || from.charAt(1) == '2' && piece >= 3)) {
            char file = dx == 1 ? to.charAt(0) : from.charAt(0);
            return from + file + (from.charAt(1) == '7' ? '8' : '1') + PROMOTION_PIECES.charAt(piece % 3);
        }
        return from + to;
    }

    /**
     * @param coordMove one move in coordinate notation
     * @return the move in the live code
     * @throws IllegalArgumentException if the text is no move
     */
    public static String coord2live(String coordMove) {
        if (coordMove == null || coordMove.length() < 4 || coordMove.length() > 5) {
            throw new IllegalArgumentException("Not a coordinate move: " + coordMove);
        }
        int piece = coordMove.length() == 5 ? PROMOTION_PIECES.indexOf(Character.toLowerCase(coordMove.charAt(4))) : -1;
        if (piece < 0) {
            return "" + symbol(coordMove.substring(0, 2)) + symbol(coordMove.substring(2, 4));
        }
        char fromFile = coordMove.charAt(0);
        char toFile = coordMove.charAt(2);
        char file = toFile != fromFile ? toFile : (char) (fromFile <= 'f' ? fromFile + 2 : fromFile - 2);
        char rank = PROMOTION_RANKS.charAt(coordMove.charAt(3) == '8' ? piece : piece + 3);
        return "" + symbol(coordMove.substring(0, 2)) + symbol("" + file + rank);
    }

    /**
     * @param encodedMoves a game's moves in the live code, two characters a move
     * @return the moves in coordinate notation
     */
    public static List<String> movesToList(String encodedMoves) {
        List<String> rv = new ArrayList<String>();
        for (int i = 0; i + 1 < encodedMoves.length(); i += 2) {
            rv.add(live2coord(encodedMoves.substring(i, i + 2)));
        }
        return rv;
    }

    /**
     * @param encodedMoves a game's moves in the live code, two characters a move
     * @param delimiter    the text between two moves
     * @return the moves in coordinate notation joined by the delimiter
     */
    public static String movesToString(String encodedMoves, String delimiter) {
        return String.join(delimiter, movesToList(encodedMoves));
    }

    private static String square(char symbol) {
        int index = SQUARES.indexOf(symbol);
        if (index < 0) {
            throw new IllegalArgumentException("Not a square symbol: " + symbol);
        }
        return "" + (char) ('a' + index % 8) + (char) ('1' + index / 8);
    }

    private static char symbol(String square) {
        int file = square.charAt(0) - 'a';
        int rank = square.charAt(1) - '1';
        if (file < 0 || file > 7 || rank < 0 || rank > 7) {
            throw new IllegalArgumentException("Not a square: " + square);
        }
        return SQUARES.charAt(rank * 8 + file);
    }
}

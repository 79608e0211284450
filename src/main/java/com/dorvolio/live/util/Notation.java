package com.dorvolio.live.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the live move code and coordinate notation. The live code gives each move two
 * characters, one per square, the squares a1, b1, ..., h1, a2, ..., h8 taking the symbols a-z,
 * A-Z, 0-9, '!' and '?' in that order ("e2e4" is "mC"). Coordinate notation is the rules
 * engine's square ids with the promotion piece letter after them ("e7e8q").
 */
public class Notation {
    /** The square symbols, a1 first. */
    private static final String SQUARES = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!?";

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
        return square(twoChars.charAt(0)) + square(twoChars.charAt(1));
    }

    /**
     * @param coordMove one move in coordinate notation
     * @return the move in the live code
     * @throws IllegalArgumentException if the text is no move
     */
    public static String coord2live(String coordMove) {
        if (coordMove == null || coordMove.length() != 4) {
            throw new IllegalArgumentException("Not a coordinate move: " + coordMove);
        }
        return "" + symbol(coordMove.substring(0, 2)) + symbol(coordMove.substring(2, 4));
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

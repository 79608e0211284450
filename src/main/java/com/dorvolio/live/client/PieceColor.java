package com.dorvolio.live.client;

/**
 * Colour of a player's pieces, sent to the server as an integer (1 white, 2 black, 0 either).
 */
public enum PieceColor {
    UNDEFINED(0), WHITE(1), BLACK(2);

    private final int code;

    PieceColor(int code) {
        this.code = code;
    }

    /**
     * @return the wire integer of this colour
     */
    public int toInteger() {
        return code;
    }

    /**
     * @throws IllegalArgumentException for an integer that names no colour
     */
    public static PieceColor fromInteger(int code) {
        for (PieceColor color : values()) {
            if (color.code == code) {
                return color;
            }
        }
        throw new IllegalArgumentException("Unknown piece color: " + code);
    }
}

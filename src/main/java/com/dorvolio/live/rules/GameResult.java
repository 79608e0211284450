package com.dorvolio.live.rules;

/**
 * The result of a game for one player, with the code the server sends for it. A game's result is
 * a list of two, white's first.
 */
public enum GameResult {
    NONE("0"),
    WIN("1"),
    CHECKMATED("2"),
    RESIGNED("3"),
    DRAW_BY_REPETITION("4"),
    DRAW_AGREED("5"),
    TIMEOUT("6"),
    STALEMATE("7"),
    ABANDONED("8"),
    DRAW_BY_INSUFFICIENT_MATERIAL("9"),
    DRAW_BY_TIMEOUT_VS_INSUFFICIENT_MATERIAL("10"),
    DRAW_BY_50_MOVE("11"),
    ABORTED("12");

    private final String code;

    GameResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the result with the code, or null for a null or unknown code
     */
    public static GameResult getGameResultByCode(String code) {
        for (GameResult result : values()) {
            if (result.code.equals(code)) {
                return result;
            }
        }
        return null;
    }
}

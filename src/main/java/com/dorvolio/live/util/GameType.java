package com.dorvolio.live.util;

/**
 * Game variants, with the codes the server uses for them ("gametype").
 */
public enum GameType {
    Chess("chess"), Chess960("chess960"), Bughouse("bughouse");

    private final String code;

    GameType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the type with the given code, or null for a null or unknown code
     */
    public static GameType fromCode(String code) {
        for (GameType gameType : values()) {
            if (gameType.code.equals(code)) {
                return gameType;
            }
        }
        return null;
    }
}

package com.dorvolio.live.util;

/**
 * Rating pools: a game's type and time class decide which rating it counts for.
 */
public enum GameRatingClass {
    Lightning("lightning"), Blitz("blitz"), Standard("standard"),
    Lightning960("lightning960"), Blitz960("blitz960"), Standard960("standard960"),
    Bughouse("bughouse");

    private final String code;

    GameRatingClass(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @param gameType  the game type; null counts as chess
     * @param timeClass one of the {@link GameTimeConfig} time classes
     * @return the rating class, or null when the time class is null or unknown
     */
    public static GameRatingClass fromGameTypeAndTimeClass(GameType gameType, String timeClass) {
        if (gameType == GameType.Bughouse) {
            return Bughouse;
        }
        String suffix = gameType == GameType.Chess960 ? "960" : "";
        for (GameRatingClass ratingClass : values()) {
            if (ratingClass.code.equals(timeClass + suffix)) {
                return ratingClass;
            }
        }
        return null;
    }
}

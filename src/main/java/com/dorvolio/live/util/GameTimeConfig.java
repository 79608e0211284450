package com.dorvolio.live.util;

/**
 * Time control of a game: base time and increment per move, both in tenths of a second. Either
 * value may be null when the server leaves it out.
 */
public class GameTimeConfig {
    /** Time class of games expected to last under 3 minutes a player. */
    public static final String LIGHTNING = "lightning";
    /** Time class of games expected to last from 3 to under 15 minutes a player. */
    public static final String BLITZ = "blitz";
    /** Time class of longer games. */
    public static final String STANDARD = "standard";

    private Integer baseTime;
    private Integer timeIncrement;

    public GameTimeConfig() {
    }

    public GameTimeConfig(Integer baseTime, Integer timeIncrement) {
        this.baseTime = baseTime;
        this.timeIncrement = timeIncrement;
    }

    public Integer getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(Integer baseTime) {
        this.baseTime = baseTime;
    }

    public Integer getTimeIncrement() {
        return timeIncrement;
    }

    public void setTimeIncrement(Integer timeIncrement) {
        this.timeIncrement = timeIncrement;
    }

    /**
     * The time class from the expected time a player has for a 40-move game, base + 40 increments
     * (a missing value counts as 0): under 3 minutes lightning, under 15 minutes blitz, else
     * standard; null when both values are missing. It is the server's "type" code of a challenge.
     */
    public String getGameTimeClass() {
        if (baseTime == null && timeIncrement == null) {
            return null;
        }
        int base = baseTime != null ? baseTime : 0;
        int increment = timeIncrement != null ? timeIncrement : 0;
        int expected = base + 40 * increment;
        if (expected < 3 * 600) {
            return LIGHTNING;
        }
        return expected < 15 * 600 ? BLITZ : STANDARD;
    }

    @Override
    public String toString() {
        return "GameTimeConfig{baseTime=" + baseTime + ", timeIncrement=" + timeIncrement + "}";
    }
}

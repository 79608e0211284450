/*
 * Holds the settings for one challenge, either copied from an existing Challenge or read from
 * numbered groups of configuration properties. readChallengeConfigs walks indices 1, 2, 3 and so
 * on, asks Config for ten typed values per index, and stops at the first index where all of them
 * are absent. It can optionally fall back to a single config built from the DEFAULT_ constants.
 * The class has no setters, so fields change only while readChallengeConfigs builds an instance.
 * equals and hashCode compare the same seven fields and leave out the three extra tuning values.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.PieceColor;

import java.util.LinkedList;
import java.util.List;

public class ChallengeConfig {
    // constants
    public static final String SUFFIX_COLOR = ".color";
    public static final String SUFFIX_RATED = ".rated";
    public static final String SUFFIX_BASE_TIME = ".gameTimeConfig.baseTime";
    public static final String SUFFIX_TIME_INCREMET = ".gameTimeConfig.timeIncrement";
    public static final String SUFFIX_MIN_RATING = ".minRating";
    public static final String SUFFIX_MAX_RATING = ".maxRating";
    public static final String SUFFIX_TO = ".to";
    public static final String SUFFIX_RANDOM_PROBABILITY = ".randomProbability";
    public static final String SUFFIX_BASE_TIME_AROUND = ".gameTimeConfig.baseTime.around";
    public static final String SUFFIX_TIME_INCREMENT_AROUND = ".gameTimeConfig.timeIncrement.around";

    // default values
    public static final PieceColor DEFAULT_COLOR = PieceColor.UNDEFINED;
    /**
     * These defaults are used only for the single fallback config built by readChallengeConfigs.
     * The null entries leave those settings unset, so the fallback is a rated seek with an
     * undefined color, base time 500 and increment 10.
     */
    public static final Boolean DEFAULT_RATED = true;
    public static final Integer DEFAULT_BASE_TIME = 500;
    public static final Integer DEFAULT_TIME_INCREMET = 10;
    public static final Integer DEFAULT_MIN_RATING = null;
    public static final Integer DEFAULT_MAX_RATING = null;
    public static final String DEFAULT_TO = null;
    public static final Integer DEFAULT_RANDOM_PROBABILITY = null;
    public static final Integer DEFAULT_BASE_TIME_AROUND = null;
    public static final Integer DEFAULT_TIME_INCREMENT_AROUND = null;

    // members
    private PieceColor color;
    /**
     * Every field is a wrapper type so that null can mean the setting was not configured;
     * readChallengeConfigs relies on this to detect the end of the numbered list.
     */
    private Boolean rated;
    private Integer baseTime;
    private Integer timeIncrement;
    private Integer minRating;
    private Integer maxRating;
    private String to;
    private Integer randomProbability;
    private Integer baseTimeAround;
    private Integer timeIncrementAround;

    /**
     * Used by readChallengeConfigs, which assigns the fields directly after construction.
     */
    private ChallengeConfig() {
    }

    /**
     * Copies the seven settings a Challenge carries. The three tuning values have no counterpart
     * there and stay at their null defaults. The challenge and its game time config must be
     * non-null.
     */
    public ChallengeConfig(Challenge challenge) {
        this.color = challenge.getColor();
        this.rated = challenge.isRated();
        this.baseTime = challenge.getGameTimeConfig().getBaseTime();
        this.timeIncrement = challenge.getGameTimeConfig().getTimeIncrement();
        this.minRating = challenge.getMinRating();
        this.maxRating = challenge.getMaxRating();
        this.to = challenge.getTo();
        this.randomProbability = DEFAULT_RANDOM_PROBABILITY;
        this.baseTimeAround = DEFAULT_BASE_TIME_AROUND;
        this.timeIncrementAround = DEFAULT_TIME_INCREMENT_AROUND;
    }

    /**
     * Reads indexed challenge configs (prefix + 1, prefix + 2, ...) until an index has none of the properties set.
     */
    public static List<ChallengeConfig> readChallengeConfigs(Config config, String propertiesPrefix, boolean getDefaultIfNoneFound) {
        List<ChallengeConfig> rv = new LinkedList<ChallengeConfig>();

        // A null config or prefix reads nothing, so the result is empty unless the default is
        // requested.
        if (config != null && propertiesPrefix != null) {
            int i = 1;
            while (true) {
                ChallengeConfig challengeConfig = new ChallengeConfig();
                // Color is stored as an integer and converted; a missing or unparseable value
                // leaves color null.
                Integer integerColor = config.getInteger(propertiesPrefix + i + SUFFIX_COLOR);
                challengeConfig.color = integerColor != null ? PieceColor.fromInteger(integerColor) : null;
                // Config returns null for a missing key, and for numeric keys also for a value
                // that does not parse, so a malformed entry counts as unset. A present boolean
                // value other than true yields false, not null.
                challengeConfig.rated = config.getBoolean(propertiesPrefix + i + SUFFIX_RATED);
                challengeConfig.baseTime = config.getInteger(propertiesPrefix + i + SUFFIX_BASE_TIME);
                challengeConfig.timeIncrement = config.getInteger(propertiesPrefix + i + SUFFIX_TIME_INCREMET);
                challengeConfig.minRating = config.getInteger(propertiesPrefix + i + SUFFIX_MIN_RATING);
                challengeConfig.maxRating = config.getInteger(propertiesPrefix + i + SUFFIX_MAX_RATING);
                challengeConfig.to = config.getString(propertiesPrefix + i + SUFFIX_TO);
                challengeConfig.randomProbability = config.getInteger(propertiesPrefix + i + SUFFIX_RANDOM_PROBABILITY);
                challengeConfig.baseTimeAround = config.getInteger(propertiesPrefix + i + SUFFIX_BASE_TIME_AROUND);
                challengeConfig.timeIncrementAround = config.getInteger(propertiesPrefix + i + SUFFIX_TIME_INCREMENT_AROUND);

                // An index ends the list only if all ten settings are null, so a single set key
                // keeps the entry. Indices must be contiguous: with entries for 1 and 3 but none
                // for 2, the loop stops after 1 and entry 3 is never read.
                if (challengeConfig.color == null && challengeConfig.rated == null && challengeConfig.baseTime == null && challengeConfig.timeIncrement == null
                        && challengeConfig.minRating == null && challengeConfig.maxRating == null && challengeConfig.to == null
                        && challengeConfig.randomProbability == null && challengeConfig.baseTimeAround == null && challengeConfig.timeIncrementAround == null)
                    break;

                rv.add(challengeConfig);

                i++;
            }
        }

        // return default if requested
        if (getDefaultIfNoneFound && rv.size() == 0) {
            // Reached when the caller asks for a default and nothing was read, including when
            // config or prefix was null; the list then holds exactly one entry.
            ChallengeConfig challengeConfig = new ChallengeConfig();
            challengeConfig.color = DEFAULT_COLOR;
            challengeConfig.rated = DEFAULT_RATED;
            challengeConfig.baseTime = DEFAULT_BASE_TIME;
            challengeConfig.timeIncrement = DEFAULT_TIME_INCREMET;
            challengeConfig.minRating = DEFAULT_MIN_RATING;
            challengeConfig.maxRating = DEFAULT_MAX_RATING;
            challengeConfig.to = DEFAULT_TO;
            challengeConfig.randomProbability = DEFAULT_RANDOM_PROBABILITY;
            challengeConfig.baseTimeAround = DEFAULT_BASE_TIME_AROUND;
            challengeConfig.timeIncrementAround = DEFAULT_TIME_INCREMENT_AROUND;

            rv.add(challengeConfig);
        }

        return rv;
    }

    public PieceColor getColor() {
        return color;
    }

    public Boolean isRated() {
        return rated;
    }

    public Integer getBaseTime() {
        return baseTime;
    }

    public Integer getTimeIncrement() {
        return timeIncrement;
    }

    public Integer getMinRating() {
        return minRating;
    }

    public Integer getMaxRating() {
        return maxRating;
    }

    public String getTo() {
        return to;
    }

    /**
     * True exactly when to is null, which includes the fallback default config.
     */
    public boolean isSeek() {
        return to == null;
    }

    public Integer getRandomProbability() {
        return randomProbability;
    }

    public Integer getBaseTimeAround() {
        return baseTimeAround;
    }

    public Integer getTimeIncrementAround() {
        return timeIncrementAround;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means an instance of a subclass never equals a ChallengeConfig.
        if (o == null || getClass() != o.getClass())
            return false;

        ChallengeConfig that = (ChallengeConfig) o;

        // Only the seven settings that a Challenge also carries take part. Two configs that differ
        // only in randomProbability, baseTimeAround or timeIncrementAround compare equal.
        if (baseTime != null ? !baseTime.equals(that.baseTime) : that.baseTime != null)
            return false;
        if (color != null ? !color.equals(that.color) : that.color != null)
            return false;
        if (maxRating != null ? !maxRating.equals(that.maxRating) : that.maxRating != null)
            return false;
        if (minRating != null ? !minRating.equals(that.minRating) : that.minRating != null)
            return false;
        if (rated != null ? !rated.equals(that.rated) : that.rated != null)
            return false;
        if (timeIncrement != null ? !timeIncrement.equals(that.timeIncrement) : that.timeIncrement != null)
            return false;
        if (to != null ? !to.equals(that.to) : that.to != null)
            return false;

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines the same seven fields as equals, in a fixed order with the multiplier 31 and
        // null counted as 0, so equal configs hash alike.
        int result = color != null ? color.hashCode() : 0;
        result = 31 * result + (rated != null ? rated.hashCode() : 0);
        result = 31 * result + (baseTime != null ? baseTime.hashCode() : 0);
        result = 31 * result + (timeIncrement != null ? timeIncrement.hashCode() : 0);
        result = 31 * result + (minRating != null ? minRating.hashCode() : 0);
        result = 31 * result + (maxRating != null ? maxRating.hashCode() : 0);
        result = 31 * result + (to != null ? to.hashCode() : 0);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append("{");
        sb.append("color=").append(color);
        sb.append(", rated=").append(rated);
        sb.append(", baseTime=").append(baseTime);
        sb.append(", timeIncrement=").append(timeIncrement);
        sb.append(", minRating=").append(minRating);
        sb.append(", maxRating=").append(maxRating);
        // The target is quoted so that an empty string can be told apart from null in the output.
        sb.append(", to=").append(to != null ? "\"" + to + "\"" : null);
        sb.append(", randomProbability=").append(randomProbability);
        sb.append(", baseTimeAround=").append(baseTimeAround);
        sb.append(", timeIncrementAround=").append(timeIncrementAround);
        sb.append("}");
        return sb.toString();
    }
}

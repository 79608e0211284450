/*
 * Records the lag of sending a challenge together with the challenger's name and the proposed base
 * time and increment. Both time values are boxed Integers and so may be null; the measured period
 * is held by AbstractLag.
 */
package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

/**
 * Lag of a challenge sent.
 */
public class ChallengeLag extends AbstractLag {

    private final String fromUsername;
    private final Integer baseTime;
    private final Integer timeIncrement;

    public ChallengeLag(String fromUsername, Integer baseTime, Integer timeIncrement, Period period) {
        super(period);
        this.fromUsername = fromUsername;
        this.baseTime = baseTime;
        this.timeIncrement = timeIncrement;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public Integer getBaseTime() {
        return baseTime;
    }

    public Integer getTimeIncrement() {
        return timeIncrement;
    }
}

package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

/**
 * A lag measured for one client action: the period from the action to the server's answer.
 */
public abstract class AbstractLag {

    private final Period period;

    protected AbstractLag(Period period) {
        this.period = period;
    }

    public Period getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{period=" + period + "}";
    }
}

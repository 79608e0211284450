package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

/**
 * Lag of a CometD ping.
 */
public class PingLag extends AbstractLag {

    public PingLag(Period period) {
        super(period);
    }
}

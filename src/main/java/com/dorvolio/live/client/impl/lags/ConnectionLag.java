package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

/**
 * Lag of a login with an auth key.
 */
public class ConnectionLag extends AbstractLag {

    private final String authKey;

    public ConnectionLag(String authKey, Period period) {
        super(period);
        this.authKey = authKey;
    }

    public String getAuthKey() {
        return authKey;
    }
}

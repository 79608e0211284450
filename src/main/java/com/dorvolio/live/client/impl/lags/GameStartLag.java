package com.dorvolio.live.client.impl.lags;

import com.dorvolio.live.util.Period;

import java.util.Set;

/**
 * Lag from a challenge to the start of its game.
 */
public class GameStartLag extends AbstractLag {

    private final Set<String> playerUsernames;

    public GameStartLag(Set<String> playerUsernames, Period period) {
        super(period);
        this.playerUsernames = playerUsernames;
    }

    public Set<String> getPlayerUsernames() {
        return playerUsernames;
    }
}

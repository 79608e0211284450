package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Game;

import java.util.Arrays;
import java.util.List;

/**
 * The two clocks of a game, white then black, in tenths of a second. Both start at the base time.
 * The clock of the side to move counts down from the last value set; a finished game's clocks
 * stand still.
 */
public class ClockManager {

    private final Game game;
    private final String username;
    /** The clocks as last set, by the server or by a local event, at time {@link #since}. */
    private final long[] clocks = new long[2];
    private long since;

    /**
     * @param username the logged-in user
     */
    public ClockManager(Game game, String username) {
        this.game = game;
        this.username = username;
        Integer baseTime = game.getGameTimeConfig() != null ? game.getGameTimeConfig().getBaseTime() : null;
        clocks[0] = clocks[1] = baseTime != null ? baseTime : 0L;
        since = System.currentTimeMillis();
    }

    /**
     * @return the index of the clock that runs, or -1 when none does
     */
    private int getRunningIndex() {
        return game.isGameOver() ? -1 : game.getMoveCount() % 2;
    }

    private long getActualClock(int index, int runningIndex, long now) {
        return index == runningIndex ? Math.max(0L, clocks[index] - (now - since) / 100) : clocks[index];
    }

    public synchronized List<Long> getServerClockValues() {
        return Arrays.asList(clocks[0], clocks[1]);
    }

    public synchronized List<Long> getActualClockValues() {
        int running = getRunningIndex();
        long now = System.currentTimeMillis();
        return Arrays.asList(getActualClock(0, running, now), getActualClock(1, running, now));
    }

    public synchronized List<Long> getActualClockValuesMs() {
        int running = getRunningIndex();
        long now = System.currentTimeMillis();
        return Arrays.asList(getActualClock(0, running, now) * 100, getActualClock(1, running, now) * 100);
    }

    /**
     * Stops the clock of the player who just moved (the move is already counted) and starts the
     * opponent's.
     */
    public synchronized void updateOnMoveSent() {
        int mover = (game.getMoveCount() + 1) % 2;
        long now = System.currentTimeMillis();
        clocks[mover] = getActualClock(mover, mover, now);
        since = now;
    }

    /**
     * Takes the clocks of a server state. Unless forced, the clocks of a state older than the
     * local moves are ignored.
     */
    public synchronized void updateOnServerMessage(GameState gameState, boolean force) {
        if (gameState.clocks == null || gameState.clocks.size() != 2) {
            return;
        }
        if (!force && gameState.moveCount != null && gameState.moveCount < game.getMoveCount()) {
            return;
        }
        clocks[0] = gameState.clocks.get(0);
        clocks[1] = gameState.clocks.get(1);
        since = System.currentTimeMillis();
    }

    /**
     * Sets a player's clock; the other clock keeps its current value.
     *
     * @throws IllegalArgumentException for a non-player
     */
    public synchronized void adjustClock(String playerUsername, long newClockValue) {
        int index;
        if (game.getWhitePlayer().getUsername().equals(playerUsername)) {
            index = 0;
        } else if (game.getBlackPlayer().getUsername().equals(playerUsername)) {
            index = 1;
        } else {
            throw new IllegalArgumentException("Not a player: gameId=" + game.getId() + ", username=" + playerUsername);
        }
        int running = getRunningIndex();
        long now = System.currentTimeMillis();
        clocks[1 - index] = getActualClock(1 - index, running, now);
        clocks[index] = newClockValue;
        since = now;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{username=" + username + ", clocks=" + getServerClockValues()
                + ", actualClocks=" + getActualClockValues() + "}";
    }
}

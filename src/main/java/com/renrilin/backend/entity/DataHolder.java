package com.renrilin.backend.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide state held in memory: the daily games that are open on the board now.
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private final Set<Long> openGames = new HashSet<Long>();

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean inOnlineGame(long gameId) {
        return openGames.contains(gameId);
    }

    /**
     * Called by the game screen while it shows the game (true) and when it stops (false).
     */
    public synchronized void setInOnlineGame(long gameId, boolean inGame) {
        if (inGame) {
            openGames.add(gameId);
        } else {
            openGames.remove(gameId);
        }
    }
}

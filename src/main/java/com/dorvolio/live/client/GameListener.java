package com.dorvolio.live.client;

import java.util.List;

/**
 * Receives the games the user plays or observes.
 */
public interface GameListener {

    /**
     * A full game arrived: a game starts, or its whole state is sent again.
     */
    void onGameReset(Game game);

    /**
     * The state of a game changed: moves, clocks, draw offers, results.
     */
    void onGameUpdated(Game game);

    void onGameOver(Game game);

    /**
     * @param newClock    the clock set, in tenths of a second, or null
     * @param adjustment  the time added, in tenths of a second, or null
     * @param resultClock the player's clock afterwards
     */
    void onGameClockAdjusted(Game game, User player, Integer newClock, Integer adjustment, Integer resultClock);

    void onGameArchiveReceived(User user, List<? extends Game> games);

    void onGameListReceived(List<? extends Game> games);

    void onTopGameListReceived(List<? extends Game> games);

    void onGameComputerAnalysisRequested(Long gameId, Boolean success, String codeMessage);
}

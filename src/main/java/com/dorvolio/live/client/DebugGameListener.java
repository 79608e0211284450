package com.dorvolio.live.client;

/**
 * Receives what the client publishes for a game and when it stops resending it.
 */
public interface DebugGameListener {

    void onMovePublished(Game game, Integer moveCount, String move);

    void onMoveRepublishCancelled(Game game, Integer moveCount, String move);

    void onTimeoutPublished(Game game);

    void onTimeoutRepublishCancelled(Game game);

    /**
     * @param game the game, or null when it is not known yet
     */
    void onQueryGameStatePublished(Game game);

    void onQueryGameStateRepublishCancelled(Game game);
}

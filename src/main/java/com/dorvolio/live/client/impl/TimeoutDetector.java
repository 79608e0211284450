package com.dorvolio.live.client.impl;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the opponent's clock of a played game, so a timeout can be claimed when it runs out.
 * A new state of the game starts the watch again; making a move or the game's end ends it.
 */
public class TimeoutDetector {

    private static final Timer TIMER = new Timer(TimeoutDetector.class.getSimpleName() + ".TIMER", true);
    private static final Map<String, TimerTask> DETECTIONS = new ConcurrentHashMap<>();

    /**
     * While detection is enabled for the user, a game that the user plays and the opponent is to
     * move in is watched: when the opponent's clock, as the game holds it, runs out with the
     * position unchanged, the user sends the timeout.
     */
    public static void startDetection(final SystemUserImpl user, final GameImpl game) {
        cancelDetection(user, game);
        if (!user.isGameTimeoutDetectionEnabled() || game.isGameOver() || !game.isPlayer(user.getUsername())
                || game.isMoveOf(user.getUsername())) {
            return;
        }
        final String key = key(user, game);
        final int moveCount = game.getMoveCount();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (DETECTIONS.remove(key, this) && user.isGameTimeoutDetectionEnabled() && !game.isGameOver()
                        && game.getMoveCount() == moveCount) {
                    user.sendTimeout(game);
                }
            }
        };
        DETECTIONS.put(key, task);
        TIMER.schedule(task, game.getActualClockForPlayerMs(game.getOpponentForPlayer(user.getUsername()).getUsername()));
    }

    public static void cancelDetection(SystemUserImpl user, GameImpl game) {
        TimerTask task = DETECTIONS.remove(key(user, game));
        if (task != null) {
            task.cancel();
        }
    }

    private static String key(SystemUserImpl user, GameImpl game) {
        return user.getUsername() + "/" + game.getId();
    }
}

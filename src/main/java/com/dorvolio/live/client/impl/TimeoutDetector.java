package com.dorvolio.live.client.impl;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the opponent's clock of a played game, so a timeout can be claimed when it runs out.
 * Making a move ends the watch of that game.
 */
public class TimeoutDetector {

    private static final Map<String, TimerTask> DETECTIONS = new ConcurrentHashMap<>();

    public static void cancelDetection(SystemUserImpl user, GameImpl game) {
        TimerTask task = DETECTIONS.remove(user.getUsername() + "/" + game.getId());
        if (task != null) {
            task.cancel();
        }
    }
}

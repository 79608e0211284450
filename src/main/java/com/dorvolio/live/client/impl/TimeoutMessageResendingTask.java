package com.dorvolio.live.client.impl;

import java.util.Map;

/**
 * Resends a timeout claim until the game has results.
 */
public class TimeoutMessageResendingTask extends MessageResendingTask {

    public TimeoutMessageResendingTask(SystemUserImpl user, GameImpl game, Map<String, Object> msgData) {
        super(user, game, msgData);
    }
}

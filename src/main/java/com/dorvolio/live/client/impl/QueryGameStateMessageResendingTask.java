package com.dorvolio.live.client.impl;

import java.util.Map;

/**
 * Resends a game state query until any state of the game arrives.
 */
public class QueryGameStateMessageResendingTask extends MessageResendingTask {

    public QueryGameStateMessageResendingTask(SystemUserImpl user, GameImpl game, Map<String, Object> msgData) {
        super(user, game, msgData);
    }
}

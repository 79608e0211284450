package com.dorvolio.live.client.impl;

import java.util.Map;
import java.util.TimerTask;

/**
 * Republishes a critical request of a game on the user services channel until it is cancelled.
 * The timer runs it every 3 s; the game's state handling also runs it directly when a reply shows
 * the request was not seen. Nothing is sent while the user is not connected.
 */
public abstract class MessageResendingTask extends TimerTask {

    protected final SystemUserImpl user;
    private final GameImpl game;
    private final Map<String, Object> msgData;

    public MessageResendingTask(SystemUserImpl user, GameImpl game, Map<String, Object> msgData) {
        this.user = user;
        this.game = game;
        this.msgData = msgData;
    }

    public GameImpl getGame() {
        return game;
    }

    @Override
    public void run() {
        if (user.isConnected()) {
            user.publishMessage(ChannelDefinition.UserServices, msgData);
        }
    }
}

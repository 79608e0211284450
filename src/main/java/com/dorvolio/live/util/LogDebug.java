package com.dorvolio.live.util;

import com.dorvolio.live.client.Constants;

/**
 * Writes debug messages to the client's log.
 */
public final class LogDebug {

    private LogDebug() {
    }

    public static void debug(String message) {
        Constants.LOG.debug(message);
    }
}

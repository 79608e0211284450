package com.dorvolio.live.util;

import com.dorvolio.live.client.Constants;

/**
 * Writes info messages to the client's log.
 */
public final class LogInfo {

    private LogInfo() {
    }

    public static void info(String message) {
        Constants.LOG.info(message);
    }
}

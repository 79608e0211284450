package com.renrilin.utilities;

import android.util.Log;

/**
 * Debug logging. Lines go to android.util.Log only while debug logging is on for the tag "LogMe"
 * ({@code adb shell setprop log.tag.LogMe DEBUG}); otherwise nothing is written.
 */
public class LogMe {

    private static final String LOG_TAG = "LogMe";

    private LogMe() {
    }

    public static void dl(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void dl(String tag, Throwable e) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Logs the message with the stack trace of the call.
     */
    public static void logMessageAndStackTrace(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(message), new Throwable("stack trace"));
        }
    }

    private static boolean isDebug() {
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }
}

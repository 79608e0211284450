package com.renrilin.backend.exceptions;

import com.renrilin.utilities.MonitorDataHelper;

/**
 * Base of the app's exceptions. logHandled reports it to the crash monitor as a non-fatal error.
 */
public class ChessException extends Exception {

    public ChessException(String message) {
        super(message);
    }

    public ChessException(String message, Throwable cause) {
        super(message, cause);
    }

    public void throwAsRuntime() {
        throw new RuntimeException(this);
    }

    public void logHandled() {
        MonitorDataHelper.logException(this);
    }
}

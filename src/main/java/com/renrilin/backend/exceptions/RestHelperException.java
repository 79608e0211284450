package com.renrilin.backend.exceptions;

import com.renrilin.utilities.LogMe;

/**
 * A failed REST request. The code is a local code (zero or negative) or a server code encoded by
 * RestHelper.encodeServerCode.
 */
public class RestHelperException extends ChessException {

    private static final String TAG = "RestHelperException";

    private final int code;

    public RestHelperException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RestHelperException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void logMe() {
        LogMe.dl(TAG, "code = " + code + ", " + getMessage());
    }
}

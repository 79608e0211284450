/*
 * A ChessException subclass that adds nothing, so catch blocks can tell it apart.
 */
package com.renrilin.backend.exceptions;

public class GcmHelperException extends ChessException {

    public GcmHelperException(String message) {
        super(message);
    }

    public GcmHelperException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * A ChessException subclass with only the two base constructors, so catch blocks can tell it
 * apart.
 */
package com.renrilin.backend.exceptions;

public class GcmIntentServiceException extends ChessException {

    public GcmIntentServiceException(String message) {
        super(message);
    }

    public GcmIntentServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * A ChessException subclass with the same two constructors and nothing added.
 */
package com.renrilin.backend.exceptions;

public class FacebookException extends ChessException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}

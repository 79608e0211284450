package com.dorvolio.live.client.impl.handlers;

/**
 * A server event that could not be handled. Unchecked.
 */
public class HandlerException extends RuntimeException {

    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}

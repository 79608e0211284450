package com.dorvolio.live.client;

/**
 * Failure of a client action, such as a refused login. Unchecked; it may carry the details of a
 * connection failure.
 */
public class LiveChessClientException extends RuntimeException {

    private FailureDetails failureDetails;

    public LiveChessClientException(String message) {
        super(message);
    }

    public LiveChessClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public FailureDetails getFailureDetails() {
        return failureDetails;
    }

    public void setFailureDetails(FailureDetails failureDetails) {
        this.failureDetails = failureDetails;
    }
}

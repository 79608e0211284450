package com.dorvolio.live.util;

/**
 * A span of time measured from its creation, such as the lag between a request and its answer.
 * It is handed to the client with a request, and the client keeps it with the lag it measures.
 */
public class Period {
    private final long startTime;
    private volatile long endTime;

    /**
     * Starts the period now.
     */
    public Period() {
        startTime = System.currentTimeMillis();
    }

    /**
     * @return the start time in milliseconds since the epoch
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Ends the period now; a later call moves the end.
     */
    public void end() {
        endTime = System.currentTimeMillis();
    }

    /**
     * @return the length in milliseconds, up to now while the period has not ended
     */
    public long getDuration() {
        return (endTime != 0 ? endTime : System.currentTimeMillis()) - startTime;
    }

    @Override
    public String toString() {
        return "Period{" + getDuration() + " ms" + (endTime == 0 ? ", running" : "") + "}";
    }
}

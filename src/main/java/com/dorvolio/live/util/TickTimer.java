package com.dorvolio.live.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A clock shared by all clients in the JVM, ticking every tenth of a second, the unit of the game
 * clocks. It runs on one daemon thread, started by the first client.
 */
public final class TickTimer {

    /** Length of a tick in milliseconds. */
    public static final long TICK_MS = 100;

    private static final AtomicLong TICKS = new AtomicLong();
    private static Timer timer;

    private TickTimer() {
    }

    /**
     * Starts the clock; later calls do nothing.
     */
    public static synchronized void start() {
        if (timer == null) {
            timer = new Timer("TickTimer", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    TICKS.incrementAndGet();
                }
            }, TICK_MS, TICK_MS);
        }
    }

    /**
     * @return the ticks since the clock was started
     */
    public static long getTicks() {
        return TICKS.get();
    }
}

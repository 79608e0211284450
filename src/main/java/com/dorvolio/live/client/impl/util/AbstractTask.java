package com.dorvolio.live.client.impl.util;

import com.dorvolio.live.client.Constants;

/**
 * A client action run by a {@link ConcurrentTaskExecutor}: prepare() on the caller's thread,
 * then execute(). An exception from either goes to handleException.
 */
public abstract class AbstractTask implements Constants {

    private final String name;

    protected AbstractTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs on the caller's thread before execute(); does nothing by default.
     */
    public void prepare() {
    }

    public abstract void execute();

    /**
     * Logs the exception and swallows it. Subclasses may rethrow it to the caller.
     */
    public void handleException(Exception x) {
        LOG.warn("Task failed: " + name + ": " + x, x);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + "}";
    }
}

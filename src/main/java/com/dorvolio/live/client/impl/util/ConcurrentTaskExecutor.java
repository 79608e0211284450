package com.dorvolio.live.client.impl.util;

import com.dorvolio.live.client.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs client tasks. prepare() always runs on the caller's thread; execute() runs there too when
 * synchronous, else on one worker thread in the order the tasks came. If prepare() fails,
 * execute() is skipped.
 */
public class ConcurrentTaskExecutor implements Constants {

    /**
     * Where execute() runs.
     */
    public enum ExecuteMethod {
        /** On the caller's thread; an exception rethrown by the task reaches the caller. */
        Synchronous,
        /** On the executor's worker thread. */
        Asynchronous
    }

    private final String name;
    private final ExecuteMethod executeMethod;
    private final ExecutorService worker;

    public ConcurrentTaskExecutor(String name, ExecuteMethod executeMethod) {
        this.name = name;
        this.executeMethod = executeMethod;
        this.worker = executeMethod == ExecuteMethod.Asynchronous ? Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name + "-worker");
            thread.setDaemon(true);
            return thread;
        }) : null;
    }

    public ExecuteMethod getExecuteMethod() {
        return executeMethod;
    }

    public void execute(final AbstractTask task) {
        try {
            task.prepare();
        } catch (Exception x) {
            task.handleException(x);
            return;
        }
        if (worker == null) {
            run(task);
        } else {
            worker.execute(() -> {
                try {
                    run(task);
                } catch (RuntimeException x) {
                    LOG.warn(name + ": task " + task.getName() + " failed", x);
                }
            });
        }
    }

    private static void run(AbstractTask task) {
        try {
            task.execute();
        } catch (Exception x) {
            task.handleException(x);
        }
    }

    /**
     * Stops the worker after the tasks already queued.
     */
    public void terminate() {
        if (worker != null) {
            worker.shutdown();
        }
    }
}

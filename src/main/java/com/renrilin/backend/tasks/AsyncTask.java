package com.renrilin.backend.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Background task in the style of the platform AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on an executor, and onPostExecute (or onCancelled) back on the main looper.
 * execute() runs tasks one after another; executeOnExecutor(THREAD_POOL_EXECUTOR) runs them in
 * parallel.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTask #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    };

    /** Runs tasks in parallel. */
    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

    /** Runs tasks one at a time, in the order they were started. */
    public static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

    private final FutureTask<Result> future;
    private Params[] params;
    private volatile boolean started;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Result result = doInBackground(params);
                postResult(result);
                return result;
            }
        }) {
            @Override
            protected void done() {
                postFailure(this);
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * A task runs once; starting it again throws IllegalStateException.
     */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (started) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        started = true;
        onPreExecute();
        this.params = params;
        executor.execute(future);
        return this;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * Posted before the result is set, so a thread that waits in get() finds onPostExecute already
     * queued on the main looper.
     */
    private void postResult(final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onPostExecute(result);
                }
            }
        });
    }

    /**
     * A cancelled task gets onCancelled; an exception of doInBackground is thrown on the main
     * thread, as the platform's task does.
     */
    private void postFailure(final FutureTask<Result> task) {
        if (task.isCancelled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onCancelled();
                }
            });
            return;
        }
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
            });
        }
    }
}

/*
 * Retries a task that reports success as a Boolean, sleeping after each failed attempt for a delay
 * that doubles every time, plus random jitter. Builder collects the attempt limit, the base delay,
 * the task and an optional give-up handler, defaulting to 10 attempts and 1000 ms, and build()
 * copies them into a new instance. execute() runs on the calling thread and blocks it while
 * sleeping.
 */
package com.renrilin.utilities;

import java.util.Random;
import java.util.concurrent.Callable;

public class ExponentialBackOff {
    private int maxAttempts;
    private int minDelayInMillis;
    private Callable<Boolean> task;
    private Runnable attemptsExceedHandler;

    private ExponentialBackOff(final Builder builder) {
        maxAttempts = builder.maxAttempts;
        minDelayInMillis = builder.minDelayInMillis;
        task = builder.task;
        attemptsExceedHandler = builder.attemptsExceedHandler;
    }

    public void execute() {
        final Random randomGenerator = new Random();
        boolean result = false;
        for (int i = 0; i < maxAttempts; i++) {
            try {
                // An exception thrown by the task counts as a failed attempt rather than ending
                // the loop.
                result = task.call();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            if (result) {
                break;
            }
            // With a 1000 ms base, attempt index 2 sleeps 4*1000 plus 0 to 999 ms, so 4000 to 4999
            // ms in all. The base must be positive, because Random.nextInt rejects a bound of zero
            // or less.
            final int backOff = (1 << i);
            try {
                Thread.sleep(backOff * minDelayInMillis + randomGenerator.nextInt(minDelayInMillis));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The handler fires only when no attempt returned true.
        if (!result && attemptsExceedHandler != null) {
            attemptsExceedHandler.run();
        }
    }

    public static final class Builder {
        private int maxAttempts = 10;
        private int minDelayInMillis = 1000;
        private Callable<Boolean> task;
        private Runnable attemptsExceedHandler;

        public Builder withMaxAttempts(final int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public Builder withMinDelayInMillis(final int minDelayInMillis) {
            this.minDelayInMillis = minDelayInMillis;
            return this;
        }

        public Builder withTask(final Callable<Boolean> task) {
            this.task = task;
            return this;
        }

        public Builder withAttemptsExceedHandler(final Runnable attemptsExceedHandler) {
            this.attemptsExceedHandler = attemptsExceedHandler;
            return this;
        }

        public ExponentialBackOff build() {
            return new ExponentialBackOff(this);
        }
    }
}

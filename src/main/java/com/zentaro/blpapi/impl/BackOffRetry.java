/*
 * Runs a retry action on a TaskScheduler after exponentially growing delays, with at most one
 * pending timer and a fixed attempt limit.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Preconditions;

public class BackOffRetry implements Retry {
    /**
     * Static and non-final, so every instance shares it.
     */
    static int backoffBase = 2;

    private final TaskScheduler timerFactory;
    private final Runnable retryAction;
    private final Object lock = new Object();
    private final int maxRetries;
    /**
     * Counts each scheduling attempt that passes the pending check and is never reset, so the
     * limit spans this object's whole life.
     */
    private int retryCount;
    private Object pendingTimer;

    public BackOffRetry(TaskScheduler timerFactory, Runnable retryAction, int maxRetries) {
        Preconditions.checkNotNull(timerFactory, "timerFactory");
        Preconditions.checkNotNull(retryAction, "retryFunction");

        this.timerFactory = timerFactory;
        this.retryAction = retryAction;
        this.maxRetries = maxRetries;
    }

    @Override
    public RetryResult scheduleRetry() {
        Preconditions.beforeLock(lock);
        synchronized (lock) {
            if (pendingTimer != null) {
                return RetryResult.ALREADY_SCHEDULED;
            }

            retryCount++;
            if (retryCount > maxRetries) {
                return RetryResult.MAXRETRIES_EXCEEDED;
            }

            // exponential back-off in milliseconds
            int delay = (int) (Math.pow(backoffBase, retryCount) * 1000);

            // With base 2 the delays are 2000, 4000, 8000 ms and so on; with maxRetries 8 the
            // eighth retry waits 256000 ms and a ninth call returns MAXRETRIES_EXCEEDED.
            pendingTimer = timerFactory.schedule(this::onTimerFired, delay);
            return RetryResult.SUCCESS;
        }
    }

    private void onTimerFired() {
        Preconditions.beforeLock(lock);
        synchronized (lock) {
            // Cleared before the action runs, outside the lock, so the action itself can schedule
            // the next retry.
            pendingTimer = null;
        }

        retryAction.run();
    }
}

/*
 * Makes a fresh BackOffRetry per retry function, so each caller gets its own attempt counter and
 * timer while sharing one scheduler and retry limit.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Preconditions;

public class DefaultRetryFactory implements RetryFactory {
    private final TaskScheduler eventManager;
    private final int maxRetries;

    public DefaultRetryFactory(TaskScheduler eventManager, int maxRetries) {
        Preconditions.checkNotNull(eventManager, "eventManager");

        this.maxRetries = maxRetries;
        this.eventManager = eventManager;
    }

    @Override
    public Retry createRetry(Runnable retryFunction) {
        Preconditions.checkNotNull(retryFunction, "retryFunction");
        return new BackOffRetry(eventManager, retryFunction, maxRetries);
    }
}

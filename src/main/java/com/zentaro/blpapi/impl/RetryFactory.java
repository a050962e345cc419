/*
 * Wraps an action that must be re-run in a Retry.
 */
package com.zentaro.blpapi.impl;

public interface RetryFactory {
    Retry createRetry(Runnable retryFunction);
}

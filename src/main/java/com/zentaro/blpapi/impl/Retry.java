/*
 * Schedules another run of a fixed action and reports the outcome.
 */
package com.zentaro.blpapi.impl;

public interface Retry {
    RetryResult scheduleRetry();
}

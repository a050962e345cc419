/*
 * Outcomes of scheduleRetry: scheduled, already pending, or limit reached.
 */
package com.zentaro.blpapi.impl;

public enum RetryResult {
    SUCCESS, ALREADY_SCHEDULED, MAXRETRIES_EXCEEDED
}

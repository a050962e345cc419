package com.zentaro.blpapi.impl;

/** Told whether a subscription request succeeded. */
public interface SubscriptionStatusHandler {
}

package com.zentaro.blpapi.impl;

/** Where a subscription's data goes. */
public interface SubscriptionSink {
}

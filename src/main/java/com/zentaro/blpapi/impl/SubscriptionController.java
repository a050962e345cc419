package com.zentaro.blpapi.impl;

/** Subscription control types. */
public final class SubscriptionController {
    private SubscriptionController() {
    }

    /** Receives the messages of a subscription. */
    public interface MessageCallback {
    }
}

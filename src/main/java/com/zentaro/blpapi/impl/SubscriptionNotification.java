/*
 * Carries the handles of the subscriptions that were activated, holding the given set as passed
 * rather than a copy.
 */
package com.zentaro.blpapi.impl;

import java.util.Set;

/** Tells a listener which subscriptions were activated. */
public class SubscriptionNotification {
    private final Set<SubscriptionHandle> handles;

    public SubscriptionNotification(Set<SubscriptionHandle> handles) {
        this.handles = handles;
    }

    public Set<SubscriptionHandle> getHandles() {
        return handles;
    }
}

/*
 * Defines the operations that keep subscriptions, each identified by the handle that subscribe or
 * cloneSubscription returns. They move subscriptions between session contexts as notifyService
 * reports a service becoming available or unavailable, and reactivateAll and deactivateAll act on
 * every subscription at once.
 */
package com.zentaro.blpapi.impl;

/** Keeps subscriptions and moves them between session contexts as services come and go. */
public interface SubscriptionManager {
    SubscriptionHandle subscribe(ServiceCriteria criteria, int serviceId);

    SubscriptionHandle cloneSubscription(SubscriptionHandle handle);

    void unsubscribe(SubscriptionHandle handle);

    void notifyService(SessionContext context, int serviceId, boolean available);

    ContextResult getContextResult(SubscriptionHandle handle);

    EntriesResult getEntriesResult(SubscriptionHandle handle);

    boolean attach(SubscriptionHandle handle, SessionContext context);

    boolean detach(SubscriptionHandle handle, SessionContext context);

    void reactivateAll();

    void deactivateAll();
}

/*
 * Indexes every live subscription three ways: by handle, by service id and by criteria. It also
 * forwards availability changes and attach or detach requests to them. subscribe and
 * cloneSubscription build a Subscription and add it to all three maps, and unsubscribe takes it
 * out of all three. Availability notices and reactivateAll refresh subscriptions and activate
 * those that need it. The handles activated are then reported to an optional listener once the
 * lock is released. All map access happens under one private lock.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.CollectionUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class SubscriptionRegistry implements SubscriptionManager {

    private final Map<SubscriptionHandle, Subscription> handlesById = new HashMap<>();
    /**
     * Multimaps keyed by service id and by criteria; each key holds the set of subscriptions
     * registered under it.
     */
    private final Map<Integer, Set<Subscription>> handlesByService = new HashMap<>();
    private final Map<ServiceCriteria, Set<Subscription>> handlesByCriteria = new HashMap<>();
    private final ServiceAvailabilityMap availabilityMap;
    private final Consumer<SubscriptionNotification> listener;
    /**
     * Guards all three maps. Java locks are reentrant, so subscribe and cloneSubscription can call
     * register while already holding this lock.
     */
    private final Object lock = new Object();

    public SubscriptionRegistry(ServiceAvailabilityMap availabilityMap)
    {
        this(availabilityMap, null);
    }

    public SubscriptionRegistry(ServiceAvailabilityMap availabilityMap, Consumer<SubscriptionNotification> listener)
    {
        this.availabilityMap = availabilityMap;
        this.listener = listener;
    }

    /**
     * Adds the subscription to all three maps inside one locked block, so no other locked reader
     * sees it in only some of them.
     */
    private void register(Subscription sub)
    {
        synchronized (lock) {
            handlesById.put(sub.getHandle(), sub);
            CollectionUtil.addToMultimap(handlesByCriteria, sub.getCriteria(), sub);
            CollectionUtil.addToMultimap(handlesByService, sub.getServiceId(), sub);
        }
    }

    @Override
    public SubscriptionHandle subscribe(ServiceCriteria crit, int serviceId) {
        synchronized (lock) {

            Subscription sub = new Subscription(availabilityMap, crit, serviceId);
            register(sub);
            return sub.getHandle();
        }
    }

    @Override
    public SubscriptionHandle cloneSubscription(SubscriptionHandle handle) {
        synchronized (lock) {
            Subscription sub = handlesById.get(handle);
            // An unknown handle is handed back unchanged instead of failing.
            if (null == sub) {
                return handle;
            }
            Subscription clone = new Subscription(sub);
            register(clone);
            return clone.getHandle();
        }
    }

    @Override
    public void unsubscribe(SubscriptionHandle handle) {
        synchronized (lock) {
            Subscription sub = handlesById.get(handle);
            // Unknown handles are ignored.
            if (null == sub) {
                return;
            }

            handlesById.remove(handle);
            CollectionUtil.removeFromMultimap(handlesByService, sub.getServiceId(), sub, true);
            CollectionUtil.removeFromMultimap(handlesByCriteria, sub.getCriteria(), sub, true);
        }
    }

    /**
     * When the service becomes available, each of its subscriptions is refreshed and activated if
     * it then needs activation. When the service goes away, each one is attached to the given
     * context instead. Only the available case collects handles; otherwise reactivated stays null
     * and notifyListener returns at once.
     */
    @Override
    public void notifyService(SessionContext context, int serviceId, boolean available) {
        Set<Subscription> subs;
        Set<SubscriptionHandle> reactivated = null;
        synchronized (lock) {
            subs = handlesByService.get(serviceId);
            if (null == subs) {
                return;
            }

            if (available) {
                reactivated = new HashSet<>();
                for (Subscription sub : subs) {
                    sub.refresh();
                    if (sub.needsActivation()) {
                        sub.activate();
                        reactivated.add(sub.getHandle());
                    }
                }
            } else {
                for (Subscription sub : subs) {
                    sub.attach(context);
                }
            }
        }
        // Runs after the synchronized block, so the listener does not run while the registry lock
        // is held.
        notifyListener(reactivated);
    }

    @Override
    public ContextResult getContextResult(SubscriptionHandle handle) {
        synchronized (lock) {
            Subscription subscription = handlesById.get(handle);
            if (null == subscription) {
                return ContextResult.invalid();
            }
            // Unknown handles give an invalid result rather than null.
            return subscription.getContextResult();
        }
    }

    @Override
    public EntriesResult getEntriesResult(SubscriptionHandle handle) {
        synchronized (lock) {
            Subscription subscription = handlesById.get(handle);
            if (null == subscription) {
                return EntriesResult.invalid();
            }
            return subscription.getEntriesResult();
        }
    }

    @Override
    public boolean attach(SubscriptionHandle handle, SessionContext context) {
        synchronized (lock) {
            Subscription subscription = handlesById.get(handle);
            if (null == subscription) {
                // Returns false only for an unknown handle; otherwise the attach is passed on and
                // true returned.
                return false;
            }
            subscription.attach(context);
            return true;
        }
    }

    @Override
    public boolean detach(SubscriptionHandle handle, SessionContext context) {
        synchronized (lock) {
            Subscription subscription = handlesById.get(handle);
            if (null == subscription) {
                return false;
            }
            subscription.detach(context);
            return true;
        }
    }

    @Override
    public void reactivateAll() {
        // Unlike notifyService, this walks every subscription regardless of service.
        Set<SubscriptionHandle> reactivated = new HashSet<>();
        synchronized (lock) {
            for (Subscription sub : handlesById.values()) {
                sub.refresh();
                if (sub.needsActivation()) {
                    sub.activate();
                    reactivated.add(sub.getHandle());
                }
            }
        }
        notifyListener(reactivated);
    }

    @Override
    public void deactivateAll() {
        synchronized (lock) {
            for (Subscription sub : handlesById.values()) {
                sub.deactivate();
            }
        }
    }

    private void notifyListener(Set<SubscriptionHandle> handles) {
        // Skips a null set, an empty set and a missing listener, so the listener only hears of at
        // least one handle.
        if (CollectionUtil.isNullOrEmpty(handles) || null == listener) {
            return;
        }
        listener.accept(new SubscriptionNotification(handles));
    }
}

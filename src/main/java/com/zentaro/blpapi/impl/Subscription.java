package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One subscription to a service under some criteria. refresh re-reads the contexts that serve it;
 * a served subscription that is inactive, or attached to a context that no longer serves it, needs
 * activation, which attaches it to the first of them unless it is already attached to one.
 */
class Subscription {
    private final SubscriptionHandle handle = new SubscriptionHandleId();
    private final ServiceAvailabilityMap availabilityMap;
    private final ServiceCriteria criteria;
    private final int serviceId;
    private List<SessionContext> contexts = new ArrayList<>();
    private SessionContext context;
    private boolean active;

    Subscription(ServiceAvailabilityMap availabilityMap, ServiceCriteria criteria, int serviceId) {
        this.availabilityMap = availabilityMap;
        this.criteria = criteria;
        this.serviceId = serviceId;
    }

    /** A new, inactive subscription with its own handle, to the same service under the same criteria. */
    Subscription(Subscription other) {
        this(other.availabilityMap, other.criteria, other.serviceId);
    }

    SubscriptionHandle getHandle() {
        return handle;
    }

    ServiceCriteria getCriteria() {
        return criteria;
    }

    int getServiceId() {
        return serviceId;
    }

    void refresh() {
        contexts = availabilityMap.findContexts(serviceId, criteria);
    }

    boolean needsActivation() {
        return !contexts.isEmpty() && (!active || !contexts.contains(context));
    }

    void activate() {
        active = true;
        if (context == null || !contexts.contains(context)) {
            context = contexts.isEmpty() ? null : contexts.get(0);
        }
    }

    void deactivate() {
        active = false;
    }

    void attach(SessionContext context) {
        this.context = context;
    }

    void detach(SessionContext context) {
        if (context.equals(this.context)) {
            this.context = null;
        }
    }

    ContextResult getContextResult() {
        return new ContextResult(handle, context);
    }

    /** The names of the points of presence whose contexts serve this subscription. */
    EntriesResult getEntriesResult() {
        Set<ServiceName> names = new LinkedHashSet<>();
        for (SessionContext served : contexts) {
            names.add(new ServiceName(String.valueOf(served.getPointOfPresenceId())));
        }
        return new EntriesResult(handle, new ArrayList<>(names));
    }
}

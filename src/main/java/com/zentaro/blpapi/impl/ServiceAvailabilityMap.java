package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Which session contexts serve each service id, in the order they were recorded. */
public class ServiceAvailabilityMap {
    private final Map<Integer, Set<SessionContext>> contextsByService = new HashMap<>();

    /** Records that {@code context} serves {@code serviceId}. */
    public synchronized void add(SessionContext context, int serviceId) {
        contextsByService.computeIfAbsent(serviceId, k -> new LinkedHashSet<>()).add(context);
    }

    /** Records that {@code context} no longer serves {@code serviceId}. */
    public synchronized void remove(SessionContext context, int serviceId) {
        Set<SessionContext> contexts = contextsByService.get(serviceId);
        if (contexts != null) {
            contexts.remove(context);
        }
    }

    private Set<SessionContext> contexts(int serviceId) {
        return contextsByService.getOrDefault(serviceId, Set.of());
    }

    /** The contexts that serve {@code serviceId} and match {@code criteria}. */
    public synchronized List<SessionContext> findContexts(int serviceId, ServiceCriteria criteria) {
        List<SessionContext> found = new ArrayList<>();
        for (SessionContext context : contexts(serviceId)) {
            if (ServiceCriteria.matches(criteria, context)) {
                found.add(context);
            }
        }
        return found;
    }

    /** Whether {@code context} no longer serves {@code serviceId}. */
    public synchronized boolean isStale(SessionContext context, int serviceId) {
        return !contexts(serviceId).contains(context);
    }

    /** The endpoints of {@code serviceId}, grouped by point of presence. */
    public synchronized ServiceGroup getServiceGroup(int serviceId) {
        Map<PointOfPresenceId, List<ServiceEndpoint>> byPop = new LinkedHashMap<>();
        for (SessionContext context : contexts(serviceId)) {
            byPop.computeIfAbsent(context.getPointOfPresenceId(), k -> new ArrayList<>()).add(new ServiceEndpoint(context));
        }
        List<ServiceGroup.Entry> entries = new ArrayList<>();
        for (List<ServiceEndpoint> endpoints : byPop.values()) {
            entries.add(new ServiceGroup.Entry(endpoints));
        }
        return new ServiceGroup(entries);
    }
}

/*
 * Picks a session context for a service by rotating through its endpoints. On the first lookup for
 * a service id, it builds one selector per entry in the availability map's service group and keeps
 * that list until evict or an invalidate call drops it. The next lookup then rebuilds the list
 * from the current map. A lookup asks the selectors in group order and returns the first context
 * that matches the criteria, so a later entry is asked only when no endpoint of the earlier ones
 * matched.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Round-robin context cache.
 */
public class RoundRobinServiceCache implements ContextCache {

    /**
     * Holds a shuffled copy of one group entry's endpoints and a cursor that persists between
     * calls, so successive selections start at different endpoints.
     */
    private static class RoundRobinSelector {
        private final ArrayList<ServiceEndpoint> endpoints;
        private int lastIndex;
        RoundRobinSelector(List<ServiceEndpoint> endpoints) {
            this.endpoints = new ArrayList<>(endpoints);
            Collections.shuffle(this.endpoints);
        }

        private int nextIndex() {
            lastIndex = (lastIndex + 1) % endpoints.size();
            return lastIndex;
        }

        /**
         * Probes each endpoint at most once, starting just after the last one tried. With three
         * endpoints and lastIndex 2 the order is 0, 1, 2. The cursor stays on a match, so the next
         * call starts after it. Returns null when nothing matches.
         */
        public SessionContext select(ServiceCriteria criteria) {
            int remaining = endpoints.size();
            while (remaining > 0) {
                ServiceEndpoint endpoint = endpoints.get(nextIndex());
                SessionContext candidate = endpoint.getContext();
                if (ServiceCriteria.matches(criteria, candidate)) {
                    return candidate;
                }
                remaining--;
            }
            return null;
        }
    }

    private Map<Integer, List<RoundRobinSelector>> selectorsByService;
    private ServiceAvailabilityMap availabilityMap;

    public RoundRobinServiceCache(ServiceAvailabilityMap availabilityMap) {
        this.selectorsByService = new HashMap<>();
        Preconditions.checkNotNull(availabilityMap, "serviceAvailabilityMap");
        this.availabilityMap = availabilityMap;
    }

    private List<RoundRobinSelector> createSelectors(int serviceId) {
        ServiceGroup group = availabilityMap.getServiceGroup(serviceId);
        if (group.isEmpty()) {
            return null;
        }

        List<RoundRobinSelector> selectors = new ArrayList<>(group.size());
        for (int i = 0; i < group.size(); i++) {
            selectors.add(new RoundRobinSelector(group.get(i).getEndpoints()));
        }
        return selectors;
    }

    private List<RoundRobinSelector> getSelectors(int serviceId) {
        // An empty group makes createSelectors return null, and computeIfAbsent stores nothing for
        // a null, so the group is read again on the next lookup.
        return selectorsByService.computeIfAbsent(serviceId, this::createSelectors);
    }

    @Override
    public SessionContext lookup(int service, ServiceCriteria criteria) {
        List<RoundRobinSelector> selectors = getSelectors(service);
        if (selectors == null) {
            return null;
        }

        for (RoundRobinSelector selector : selectors) {
            SessionContext ctx = selector.select(criteria);
            if (ctx != null) {
                return ctx;
            }
        }
        return null;
    }

    @Override
    public void evict(int serviceId) {
        selectorsByService.remove(serviceId);
    }

    @Override
    public void invalidateAll(SessionContext context) {
        // Both invalidate calls drop the selectors of every service, whatever context is passed.
        selectorsByService.clear();
    }

    @Override
    public void invalidateByContext(SessionContext context) {
        selectorsByService.clear();
    }
}

/*
 * Pins one session context per service id. The first lookup takes the first candidate the
 * availability map returns for the criteria. Every later lookup for that service returns the same
 * context, whatever criteria are passed. Entries leave only when the availability map reports them
 * stale or, in invalidateByContext, when they hold the given context.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single ContextCache implementation
 *
 */
public class SingleContextCache implements ContextCache {
    private Map<Integer, SessionContext> contextsByService;
    private ServiceAvailabilityMap availabilityMap;

    public SingleContextCache(ServiceAvailabilityMap availabilityMap) {
        this.contextsByService = new HashMap<>();
        Preconditions.checkNotNull(availabilityMap, "serviceAvailabilityMap");
        this.availabilityMap = availabilityMap;
    }

    @Override
    public SessionContext lookup(int service, ServiceCriteria criteria) {
        SessionContext ctx = contextsByService.get(service);
        if (ctx != null) {
            return ctx;
        }

        // An empty candidate list caches nothing, so the next lookup asks the map again.
        List<SessionContext> candidates = availabilityMap.findContexts(service, criteria);
        if (candidates.isEmpty()) {
            return null;
        }

        ctx = candidates.get(0);
        Preconditions.checkNotNull(ctx, "ctx");
        contextsByService.put(service, ctx);
        return ctx;
    }

    @Override
    public void evict(int serviceId) {
        SessionContext ctx = contextsByService.get(serviceId);
        if (ctx == null) {
            return;
        }

        // A pinned context that is not stale survives eviction.
        if (availabilityMap.isStale(ctx, serviceId)) {
            contextsByService.remove(serviceId);
        }
    }

    @Override
    public void invalidateAll(SessionContext context) {
        //noinspection ConstantConditions
        Preconditions.checkNotNull(context, "ctx");
        // The context is only null-checked here; whether an entry is removed depends on staleness
        // alone.
        contextsByService.entrySet()
                .removeIf(entry -> availabilityMap.isStale(entry.getValue(), entry.getKey()));
    }

    @Override
    public void invalidateByContext(SessionContext context) {
        //noinspection ConstantConditions
        Preconditions.checkNotNull(context, "ctx");
        // Removes entries holding the given context as well as any stale ones.
        contextsByService.entrySet()
                .removeIf(
                        entry -> context.equals(entry.getValue()) || availabilityMap
                                .isStale(entry.getValue(), entry.getKey())
                );
    }
}

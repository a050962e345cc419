/*
 * Checks the two ContextCache implementations against one shared ServiceAvailabilityMap.
 * SingleContextCache keeps returning a single context for a service id until that context has both
 * left the map and been evicted. RoundRobinServiceCache alternates among the contexts serving an
 * id and filters them by point of presence. The last test looks up before any add, which shows
 * that a null result is not remembered.
 */
package com.zentaro.blpapi.impl;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ContextCacheTest {
    private static final PointOfPresenceId EAST = new PointOfPresenceId("east");
    private final SessionContext east1 = new SessionContext(new Connection(new ConnectionHandle(1, 1)), EAST);
    private final SessionContext east2 = new SessionContext(new Connection(new ConnectionHandle(2, 1)), EAST);
    private final SessionContext west = new SessionContext(new Connection(new ConnectionHandle(3, 1)), new PointOfPresenceId("west"));
    private final ServiceAvailabilityMap map = new ServiceAvailabilityMap();

    @Test
    void theSingleCachePinsItsContextUntilItIsWithdrawnAndEvicted() {
        map.add(east1, 5);
        map.add(east2, 5);
        ContextCache cache = new SingleContextCache(map);
        assertEquals(east1, cache.lookup(5, null));
        // A point of presence that no context carries still yields the pinned east1, so this cache
        // returns its pin whatever the criteria say.
        assertEquals(east1, cache.lookup(5, new ServiceCriteria(new PointOfPresenceId("elsewhere"))));
        cache.evict(5);
        assertEquals(east1, cache.lookup(5, null), "a context that still serves survives eviction");
        map.remove(east1, 5);
        cache.evict(5);
        // Only after east1 has left the map does eviction let the next lookup pick east2, now the
        // one context serving id 5.
        assertEquals(east2, cache.lookup(5, null));
        cache.invalidateByContext(east2);
        map.remove(east2, 5);
        // With east2 invalidated and removed, nothing serves id 5, so the lookup gives null.
        assertNull(cache.lookup(5, null));
    }

    @Test
    void theRoundRobinCacheRotatesThroughTheEndpointsOfAnEntry() {
        map.add(east1, 5);
        map.add(east2, 5);
        ContextCache cache = new RoundRobinServiceCache(map);
        SessionContext first = cache.lookup(5, null);
        SessionContext second = cache.lookup(5, null);
        assertEquals(Set.of(east1, east2), new HashSet<>(java.util.List.of(first, second)));
        // There are two contexts, so the third lookup wraps round to whichever one came first.
        assertEquals(first, cache.lookup(5, null));
    }

    @Test
    void theRoundRobinCacheSkipsEndpointsThatDoNotMatch() {
        map.add(east1, 5);
        map.add(west, 5);
        ContextCache cache = new RoundRobinServiceCache(map);
        ServiceCriteria westOnly = new ServiceCriteria(new PointOfPresenceId("west"));
        assertEquals(west, cache.lookup(5, westOnly));
        assertEquals(west, cache.lookup(5, westOnly));
        // No endpoint is in north, so the result is null rather than a context that does not
        // match.
        assertNull(cache.lookup(5, new ServiceCriteria(new PointOfPresenceId("north"))));
    }

    @Test
    void anEmptyGroupCachesNothing() {
        ContextCache cache = new RoundRobinServiceCache(map);
        assertNull(cache.lookup(5, null));
        map.add(west, 5);
        // The earlier null was not cached: once west serves id 5, the same cache finds it.
        assertEquals(west, cache.lookup(5, null));
    }
}

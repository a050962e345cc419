/*
 * Exercises SubscriptionRegistry over a ServiceAvailabilityMap shared with the test. Subscriptions
 * wait on a service id, and notifyService activates those whose criteria the notifying context
 * meets. The listener receives, as one set, the handles activated by a single notification. Each
 * test records those sets in notified and reads back the chosen context and the serving points of
 * presence through getContextResult and getEntriesResult.
 */
package com.zentaro.blpapi.impl;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class SubscriptionRegistryTest {
    private static final PointOfPresenceId EAST = new PointOfPresenceId("east");
    private final SessionContext east = new SessionContext(new Connection(new ConnectionHandle(1, 1)), EAST);
    private final SessionContext west = new SessionContext(new Connection(new ConnectionHandle(2, 1)), new PointOfPresenceId("west"));
    private final ServiceAvailabilityMap map = new ServiceAvailabilityMap();
    private final List<Set<SubscriptionHandle>> notified = new ArrayList<>();
    private final SubscriptionRegistry registry = new SubscriptionRegistry(map, n -> notified.add(n.getHandles()));

    @Test
    void anAvailableServiceActivatesItsSubscriptionsAndReportsTheirContexts() {
        map.add(east, 7);
        map.add(west, 7);
        SubscriptionHandle any = registry.subscribe(new ServiceCriteria(null), 7);
        SubscriptionHandle eastOnly = registry.subscribe(new ServiceCriteria(EAST), 7);
        SubscriptionHandle other = registry.subscribe(new ServiceCriteria(null), 8);

        registry.notifyService(east, 7, true);

        // Only the two subscriptions on id 7 are activated, together in one set; other still waits
        // on id 8.
        assertEquals(List.of(Set.of(any, eastOnly)), notified);
        assertEquals(east, registry.getContextResult(any).getContext());
        assertEquals(any, registry.getContextResult(any).getHandle());
        // any sees both contexts serving id 7 in the map, while eastOnly sees only east.
        assertEquals(List.of(new ServiceName("east"), new ServiceName("west")), registry.getEntriesResult(any).getEntries());
        assertEquals(List.of(new ServiceName("east")), registry.getEntriesResult(eastOnly).getEntries());
        assertNull(registry.getContextResult(other).getContext());

        registry.notifyService(west, 7, false);
        assertEquals(west, registry.getContextResult(eastOnly).getContext());

        registry.unsubscribe(any);
        // After unsubscribe, the handle is reported as Handle.InvalidHandle and has no entries.
        assertSame(Handle.InvalidHandle, registry.getContextResult(any).getHandle());
        assertNull(registry.getEntriesResult(any).getEntries());
    }

    @Test
    void aSubscriptionMovesOffAContextThatWithdrewItsService() {
        map.add(east, 903);
        map.add(west, 903);
        SubscriptionHandle any = registry.subscribe(new ServiceCriteria(null), 903);
        SubscriptionHandle westOnly = registry.subscribe(new ServiceCriteria(west.getPointOfPresenceId()), 903);
        registry.notifyService(west, 903, true);
        // The map drops west for id 903 before the registry hears the false notification.
        map.remove(west, 903);
        registry.notifyService(west, 903, false);

        SessionContext newWest = new SessionContext(new Connection(new ConnectionHandle(3, 1)), west.getPointOfPresenceId());
        map.add(newWest, 903);
        registry.notifyService(newWest, 903, true);

        // newWest activates both subscriptions again, giving a second identical set. any ends on
        // east, and westOnly follows newWest, which shares west's point of presence.
        assertEquals(List.of(Set.of(any, westOnly), Set.of(any, westOnly)), notified);
        assertEquals(east, registry.getContextResult(any).getContext());
        assertEquals(newWest, registry.getContextResult(westOnly).getContext());
    }

    @Test
    void theListenerHearsNothingWhenNoSubscriptionWasActivated() {
        registry.subscribe(new ServiceCriteria(null), 7);
        registry.notifyService(east, 7, true);
        registry.reactivateAll();
        // Nothing in the map serves id 7, so nothing is activated, and the listener is never
        // called with an empty set, not even by reactivateAll.
        assertEquals(List.of(), notified);
    }

    @Test
    void attachAndDetachOfAnUnknownHandleReturnFalse() {
        SubscriptionHandle handle = registry.subscribe(new ServiceCriteria(null), 7);
        registry.unsubscribe(handle);
        // The unsubscribed handle is unknown, so attach and detach both return false instead of
        // throwing.
        assertFalse(registry.attach(handle, east));
        assertFalse(registry.detach(handle, east));
    }

    @Test
    void aCloneHasItsOwnHandleAndState() {
        map.add(east, 7);
        SubscriptionHandle original = registry.subscribe(new ServiceCriteria(null), 7);
        // The clone gets a new handle, so attaching it to west and unsubscribing the original
        // leave the clone's context at west.
        SubscriptionHandle clone = registry.cloneSubscription(original);
        assertNotEquals(original, clone);

        assertTrue(registry.attach(clone, west));
        registry.unsubscribe(original);
        assertEquals(west, registry.getContextResult(clone).getContext());
        assertTrue(registry.detach(clone, west));
        // Detaching its only context leaves the clone with none.
        assertNull(registry.getContextResult(clone).getContext());

        registry.deactivateAll();
        registry.reactivateAll();
        // deactivateAll then reactivateAll reports a single set holding only the clone, the one
        // subscription still registered.
        assertEquals(List.of(Set.of(clone)), notified);
    }
}

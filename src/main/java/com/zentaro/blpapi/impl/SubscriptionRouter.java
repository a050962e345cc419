package com.zentaro.blpapi.impl;

import java.util.HashSet;
import java.util.Set;

/** The points of presence that subscriptions can be routed to. */
public class SubscriptionRouter {
    private final Set<PointOfPresenceId> routes = new HashSet<>();

    public synchronized void add(PointOfPresenceId id) {
        routes.add(id);
    }

    public synchronized void remove(PointOfPresenceId id) {
        routes.remove(id);
    }
}

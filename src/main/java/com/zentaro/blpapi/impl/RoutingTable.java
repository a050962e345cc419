package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The connections that reach each point of presence, the earliest added first. */
public class RoutingTable {
    private final Map<PointOfPresenceId, List<Connection>> routes = new HashMap<>();

    public synchronized void add(PointOfPresenceId id, Connection connection) {
        routes.computeIfAbsent(id, k -> new ArrayList<>()).add(connection);
    }

    public synchronized void remove(PointOfPresenceId id, Connection connection) {
        List<Connection> connections = routes.get(id);
        if (connections != null) {
            connections.remove(connection);
            if (connections.isEmpty()) {
                routes.remove(id);
            }
        }
    }

    /** A connection reaching {@code id}, or null when none does. */
    public synchronized Connection getConnection(PointOfPresenceId id) {
        List<Connection> connections = routes.get(id);
        return connections == null ? null : connections.get(0);
    }
}

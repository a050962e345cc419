/*
 * Identifies one session context by its connection and its point of presence, and is used as a
 * value. Two contexts are equal only when their connections are equal and their point-of-presence
 * ids are equal or both null.
 */
package com.zentaro.blpapi.impl;

import java.util.Objects;

/** A session's presence on one connection, at the point of presence that connection reaches. */
public final class SessionContext {
    private final Connection connection;
    private final PointOfPresenceId pointOfPresenceId;

    public SessionContext(Connection connection, PointOfPresenceId pointOfPresenceId) {
        this.connection = connection;
        this.pointOfPresenceId = pointOfPresenceId;
    }

    public PointOfPresenceId getPointOfPresenceId() {
        return pointOfPresenceId;
    }

    @Override
    public boolean equals(Object other) {
        // Calls equals on connection directly but compares pointOfPresenceId with Objects.equals,
        // so only the id may be null here.
        return other instanceof SessionContext && connection.equals(((SessionContext) other).connection)
                && Objects.equals(pointOfPresenceId, ((SessionContext) other).pointOfPresenceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, pointOfPresenceId);
    }

    @Override
    public String toString() {
        return connection + "@" + pointOfPresenceId;
    }
}

package com.zentaro.blpapi.impl;

import java.util.Objects;

/** A connection to one platform, equal to another connection of the same platform. */
public final class Connection {
    private static final Connection NONE = new Connection(null);

    private final ConnectionHandle handle;

    public Connection(ConnectionHandle handle) {
        this.handle = handle;
    }

    /** The connection of no platform. */
    public static Connection none() {
        return NONE;
    }

    public ConnectionHandle getHandle() {
        return handle;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Connection && Objects.equals(handle, ((Connection) other).handle);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(handle);
    }

    @Override
    public String toString() {
        return "Connection[" + (handle == null ? "none" : handle) + "]";
    }
}

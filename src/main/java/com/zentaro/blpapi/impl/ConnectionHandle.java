package com.zentaro.blpapi.impl;

/** Identifies one platform of a connector; {@code version} is the platform's cluster version. */
public final class ConnectionHandle {
    private final int id;
    private final int version;

    public ConnectionHandle(int id, int version) {
        this.id = id;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConnectionHandle && id == ((ConnectionHandle) other).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "platform-" + id;
    }
}

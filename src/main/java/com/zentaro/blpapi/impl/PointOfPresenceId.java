package com.zentaro.blpapi.impl;

/** The point of presence a platform reaches, by its id. */
public final class PointOfPresenceId {
    private final String id;

    public PointOfPresenceId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PointOfPresenceId && id.equals(((PointOfPresenceId) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

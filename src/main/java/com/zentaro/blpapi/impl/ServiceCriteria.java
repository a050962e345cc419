package com.zentaro.blpapi.impl;

import java.util.Objects;

/** Which session contexts may serve a request: those at one point of presence, or any when it is null. */
public final class ServiceCriteria implements RequestContext {
    private final PointOfPresenceId pointOfPresenceId;

    public ServiceCriteria(PointOfPresenceId pointOfPresenceId) {
        this.pointOfPresenceId = pointOfPresenceId;
    }

    /** Whether {@code context} meets {@code criteria}; null criteria accept every context. */
    public static boolean matches(ServiceCriteria criteria, SessionContext context) {
        return criteria == null || criteria.pointOfPresenceId == null
                || criteria.pointOfPresenceId.equals(context.getPointOfPresenceId());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServiceCriteria
                && Objects.equals(pointOfPresenceId, ((ServiceCriteria) other).pointOfPresenceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pointOfPresenceId);
    }

    @Override
    public String toString() {
        return "ServiceCriteria[" + (pointOfPresenceId == null ? "any" : pointOfPresenceId) + "]";
    }
}

/*
 * Contract for choosing a session context per service id and for dropping cached choices, either
 * for one service or when a session context changes.
 */
package com.zentaro.blpapi.impl;

/**
 * Cache for context
 *
 */
public interface ContextCache {
    SessionContext lookup(int service, ServiceCriteria criteria);
    void evict(int serviceId);

    void invalidateAll(SessionContext context);
    void invalidateByContext(SessionContext context);
}

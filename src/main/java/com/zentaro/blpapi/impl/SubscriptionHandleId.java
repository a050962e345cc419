/*
 * Identifies a subscription by an integer drawn from a counter shared by all instances. Equality
 * and hashing depend on that integer only, so handles work as map keys.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.CollectionUtil;

import java.util.concurrent.atomic.AtomicInteger;

class SubscriptionHandleId implements SubscriptionHandle {
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * The first instance gets 1 and the next 2; incrementAndGet keeps concurrent constructions
     * from drawing the same number.
     */
    private final int id = idCounter.incrementAndGet();

    @Override
    public int hashCode() {
        return Integer.hashCode(id);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof  SubscriptionHandleId)) {
            return false;
        }
        SubscriptionHandleId handleId = (SubscriptionHandleId) o;
        return id == handleId.id;
    }

    @Override
    public String toString() {
        return CollectionUtil.formatString("id:" + id);
    }
}

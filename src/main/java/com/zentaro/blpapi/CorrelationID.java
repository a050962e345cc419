/*
 * Gives each request identifier a number unique within the process from one shared atomic counter,
 * and compares, hashes and prints instances by that number alone.
 */
package com.zentaro.blpapi;

import java.util.concurrent.atomic.AtomicLong;

/** Identifies a request; each new instance takes the next number. */
public final class CorrelationID {
    private static final AtomicLong COUNTER = new AtomicLong();

    /**
     * The first instance gets 1, since incrementAndGet adds before it returns.
     */
    private final long value = COUNTER.incrementAndGet();

    @Override
    public boolean equals(Object other) {
        return other instanceof CorrelationID && value == ((CorrelationID) other).value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return "[ valueType=AUTOGEN value=" + value + " ]";
    }
}

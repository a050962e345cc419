/*
 * Interns names in a process-wide concurrent map, so that getName returns one shared instance per
 * distinct string even under concurrent calls. Equality and hashing still compare the string
 * itself.
 */
package com.zentaro.blpapi;

import java.util.concurrent.ConcurrentHashMap;

/** An interned name: equal strings give the same instance. */
public final class Name {
    private static final ConcurrentHashMap<String, Name> NAMES = new ConcurrentHashMap<>();

    private final String value;

    private Name(String value) {
        this.value = value;
    }

    public static Name getName(String value) {
        // computeIfAbsent builds a Name only for the first request of a string; later calls return
        // that same instance.
        return NAMES.computeIfAbsent(value, Name::new);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Name && value.equals(((Name) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}

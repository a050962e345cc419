/*
 * Holds two values in public final fields, set once at construction.
 */
package com.zentaro.blpapi.impl.infr.util;

/** Two values kept together. */
public final class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}

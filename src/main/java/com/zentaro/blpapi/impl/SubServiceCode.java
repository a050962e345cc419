/*
 * Wraps one sub-service code as an int value. Equality compares the value and the hash is the
 * value itself, so codes behave as expected in lists and sets.
 */
package com.zentaro.blpapi.impl;

/** One sub-service code. */
public final class SubServiceCode {
    private final int value;

    public SubServiceCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SubServiceCode && value == ((SubServiceCode) other).value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}

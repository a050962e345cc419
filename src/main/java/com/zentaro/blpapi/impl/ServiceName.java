/*
 * Wraps a service name string as a value: equality and hash follow the string, and toString
 * returns it unchanged.
 */
package com.zentaro.blpapi.impl;

/** The name of a service. */
public final class ServiceName {
    private final String name;

    public ServiceName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServiceName && name.equals(((ServiceName) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

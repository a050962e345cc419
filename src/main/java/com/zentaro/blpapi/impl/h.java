package com.zentaro.blpapi.impl;

/** An enumeration constant: its name and the value that stands for it on the wire. */
public class h {
    private final String name;
    private final Object value;

    public h(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    Object value() {
        return value;
    }

    public String getValueAsString() {
        return name;
    }
}

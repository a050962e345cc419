/*
 * Encodes a claim as two string items and decodes them by tag; a field whose tag is absent stays
 * null.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** A named claim sent with an authorization request: name (0), value (1). */
public class Claim implements BerMessage {
    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void encode(EncodeBuffer out) {
        // A null field is left out, not written empty, so decoding yields null for it again.
        out.writeString(0, name);
        out.writeString(1, value);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: name = in.readString(); break;
                case 1: value = in.readString(); break;
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        // A claim without a value prints as name=null.
        return name + "=" + value;
    }
}

package com.zentaro.blpapi.impl;

/** {@link MessageEncoder} under the name the authorization code uses. */
public final class Encoder extends MessageEncoder {
    private Encoder() {
    }
}

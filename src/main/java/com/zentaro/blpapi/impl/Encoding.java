package com.zentaro.blpapi.impl;

/** {@link EncodingType} under the name the authorization code uses. */
public final class Encoding {
    public static final EncodingType BER = EncodingType.BER;

    private Encoding() {
    }
}

package com.zentaro.blpapi.impl;

/** {@link MessageDecoder} under the name the authorization code uses. */
public final class Decoder extends MessageDecoder {
    private Decoder() {
    }
}

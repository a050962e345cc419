package com.zentaro.blpapi.impl;

/** Encodes a message's BER items into a buffer. */
public class MessageEncoder {
    protected MessageEncoder() {
    }

    public static void encode(EncodeBuffer out, BerMessage message) {
        message.encode(out);
    }
}

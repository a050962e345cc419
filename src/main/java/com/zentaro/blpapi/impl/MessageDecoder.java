package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Decodes a buffer's BER items into a message; the buffer's position is left unchanged. */
public class MessageDecoder {
    protected MessageDecoder() {
    }

    public static void decode(ByteBuffer in, BerMessage message) throws IOException {
        message.decode(new BerReader(in));
    }
}

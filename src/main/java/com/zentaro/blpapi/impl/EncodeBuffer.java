package com.zentaro.blpapi.impl;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Collects BER items: a context-specific tag (one byte for numbers up to 30, the multi-byte form
 * above), a definite length and the value. Integers are minimal two's complement, strings UTF-8,
 * booleans one byte, and a nested message a constructed item holding its own items.
 */
public class EncodeBuffer {
    private static final int CONTEXT_CLASS = 0x80;
    static final int CONSTRUCTED = 0x20;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public int size() {
        return bytes.size();
    }

    public ByteBuffer[] toByteBuffers() {
        return new ByteBuffer[] {ByteBuffer.wrap(bytes.toByteArray())};
    }

    private void writeItem(int tag, boolean constructed, byte[] value) {
        int first = CONTEXT_CLASS | (constructed ? CONSTRUCTED : 0);
        if (tag <= 30) {
            bytes.write(first | tag);
        } else {
            bytes.write(first | 0x1F);
            for (int shift = (31 - Integer.numberOfLeadingZeros(tag)) / 7 * 7; shift > 0; shift -= 7) {
                bytes.write(0x80 | (tag >>> shift) & 0x7F);
            }
            bytes.write(tag & 0x7F);
        }
        if (value.length < 0x80) {
            bytes.write(value.length);
        } else {
            byte[] length = BigInteger.valueOf(value.length).toByteArray();
            int skip = length[0] == 0 ? 1 : 0;
            bytes.write(0x80 | (length.length - skip));
            bytes.write(length, skip, length.length - skip);
        }
        bytes.write(value, 0, value.length);
    }

    public void writeInt(int tag, long value) {
        writeItem(tag, false, BigInteger.valueOf(value).toByteArray());
    }

    /** Writes the value, or nothing when it is null. */
    public void writeInt(int tag, Integer value) {
        if (value != null) {
            writeInt(tag, value.longValue());
        }
    }

    /** Writes the text, or nothing when it is null. */
    public void writeString(int tag, String value) {
        if (value != null) {
            writeItem(tag, false, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void writeBool(int tag, boolean value) {
        writeItem(tag, false, new byte[] {(byte) (value ? 0xFF : 0)});
    }

    /** Writes the message as a constructed item, or nothing when it is null. */
    public void writeMessage(int tag, BerMessage message) {
        if (message != null) {
            EncodeBuffer nested = new EncodeBuffer();
            message.encode(nested);
            writeItem(tag, true, nested.bytes.toByteArray());
        }
    }

    /** Writes each message of the list under the same tag. */
    public void writeMessages(int tag, List<? extends BerMessage> messages) {
        for (BerMessage message : messages) {
            writeMessage(tag, message);
        }
    }

    /** Writes each number of the list under the same tag. */
    public void writeInts(int tag, List<Integer> values) {
        for (Integer value : values) {
            writeInt(tag, value);
        }
    }
}

/*
 * Reads one item at a time. next parses the identifier and length bytes, checks the length against
 * what remains and records it with the constructed flag. Exactly one read method or skip must then
 * consume the value before next is called again. A nested message is decoded by a fresh reader
 * over a copy of its content, so an inner decode cannot run past its item.
 */
package com.zentaro.blpapi.impl;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the BER items that {@link EncodeBuffer} writes. {@link #next()} reads an item's tag and
 * length and returns its tag number; one of the read methods or {@link #skip()} then consumes its
 * value. Malformed data throws {@link ProtocolException}.
 */
public class BerReader {
    private final ByteBuffer in;
    private int valueLength;
    private boolean constructed;

    public BerReader(ByteBuffer in) {
        // The slice starts at the buffer's current position and keeps its own position, so reading
        // here does not move the caller's buffer.
        this.in = in.slice();
    }

    public boolean hasNext() {
        return in.hasRemaining();
    }

    private int readByte() throws ProtocolException {
        if (!in.hasRemaining()) {
            throw new ProtocolException("truncated BER item");
        }
        return in.get() & 0xFF;
    }

    public int next() throws ProtocolException {
        int first = readByte();
        // The top two bits must be 10, the context-specific class; any other class is rejected.
        if ((first & 0xC0) != 0x80) {
            throw new ProtocolException("expected a context-specific tag, found 0x" + Integer.toHexString(first));
        }
        constructed = (first & EncodeBuffer.CONSTRUCTED) != 0;
        int tag = first & 0x1F;
        // Low bits of 0x1F mean the number follows in base-128 bytes, each with a continuation
        // bit; 0x9F 0x81 0x00 gives 1, then (1 << 7) | 0 = 128.
        if (tag == 0x1F) {
            tag = 0;
            int b;
            do {
                b = readByte();
                tag = (tag << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        int length = readByte();
        // A length byte of 0x80 or more gives a count of length bytes, here 1 to 4; 0x82 0x01 0x2C
        // gives 300.
        if (length >= 0x80) {
            int count = length & 0x7F;
            if (count == 0 || count > 4) {
                throw new ProtocolException("unsupported BER length of " + count + " bytes");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | readByte();
            }
        }
        // Four length bytes whose top bit is set shift into a negative int, which this check
        // rejects along with lengths past the end of the buffer.
        if (length < 0 || length > in.remaining()) {
            throw new ProtocolException("BER length " + length + " exceeds the " + in.remaining() + " bytes left");
        }
        valueLength = length;
        return tag;
    }

    private byte[] value(boolean wantConstructed) throws ProtocolException {
        if (constructed != wantConstructed) {
            throw new ProtocolException(wantConstructed ? "expected a nested message" : "expected a primitive value");
        }
        byte[] value = new byte[valueLength];
        in.get(value);
        return value;
    }

    public long readLong() throws ProtocolException {
        byte[] value = value(false);
        if (value.length == 0 || value.length > 8) {
            throw new ProtocolException("bad BER integer of " + value.length + " bytes");
        }
        // BigInteger reads the bytes as big-endian two's complement, so 0xFF is -1 and 0x00 0xFF
        // is 255.
        return new BigInteger(value).longValue();
    }

    public int readInt() throws ProtocolException {
        long value = readLong();
        // The round trip through the cast catches values outside int range, such as 2^31.
        if (value != (int) value) {
            throw new ProtocolException("integer " + value + " out of range");
        }
        return (int) value;
    }

    public String readString() throws ProtocolException {
        return new String(value(false), StandardCharsets.UTF_8);
    }

    public boolean readBool() throws ProtocolException {
        byte[] value = value(false);
        if (value.length != 1) {
            throw new ProtocolException("bad BER boolean of " + value.length + " bytes");
        }
        return value[0] != 0;
    }

    /** Decodes the current item's content into {@code message} and returns it. */
    public <T extends BerMessage> T readMessage(T message) throws java.io.IOException {
        message.decode(new BerReader(ByteBuffer.wrap(value(true))));
        return message;
    }

    public void skip() {
        in.position(in.position() + valueLength);
    }
}

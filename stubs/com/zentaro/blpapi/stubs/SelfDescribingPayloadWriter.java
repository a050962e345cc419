/*
 * STAND-IN for the server side of self-describing payloads: writes fields in the entry format that
 * the field header iterator reads (2-byte field id, 1-byte type code, 1-byte flags, 4-byte value
 * length, the value, padding to 4 bytes).
 */
package com.zentaro.blpapi.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class SelfDescribingPayloadWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public SelfDescribingPayloadWriter field(int fieldId, int typeCode, byte[] value) {
        int padding = (4 - value.length % 4) % 4;
        ByteBuffer entry = ByteBuffer.allocate(8 + value.length + padding);
        entry.putShort((short) fieldId).put((byte) typeCode).put((byte) 0).putInt(value.length).put(value);
        out.write(entry.array(), 0, entry.capacity());
        return this;
    }

    public SelfDescribingPayloadWriter bool(int fieldId, boolean value) {
        return field(fieldId, 13, new byte[] {(byte) (value ? 1 : 0)});
    }

    public SelfDescribingPayloadWriter int32(int fieldId, int value) {
        return field(fieldId, 4, ByteBuffer.allocate(4).putInt(value).array());
    }

    public SelfDescribingPayloadWriter float64(int fieldId, double value) {
        return field(fieldId, 7, ByteBuffer.allocate(8).putDouble(value).array());
    }

    public SelfDescribingPayloadWriter string(int fieldId, String value) {
        return field(fieldId, 11, value.getBytes(StandardCharsets.UTF_8));
    }

    /** A date packed as YYYYMMDD. */
    public SelfDescribingPayloadWriter date(int fieldId, int yyyymmdd) {
        return field(fieldId, 8, ByteBuffer.allocate(4).putInt(yyyymmdd).array());
    }

    /** A UTC instant in seconds and milliseconds with an offset in minutes. */
    public SelfDescribingPayloadWriter datetimeTz(int fieldId, int epochSeconds, int millis, int offsetMinutes) {
        return field(fieldId, 16, ByteBuffer.allocate(8).putInt(epochSeconds).putShort((short) millis)
                .putShort((short) offsetMinutes).array());
    }

    public ByteBuffer build() {
        return ByteBuffer.wrap(out.toByteArray());
    }
}

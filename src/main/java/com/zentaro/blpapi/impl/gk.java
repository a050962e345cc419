package com.zentaro.blpapi.impl;

/**
 * One field header of a self-describing payload. An entry is an 8-byte header (2-byte field id,
 * 1-byte type code, 1-byte flags, 4-byte value length), then the value, then padding to a multiple
 * of 4 bytes.
 */
public class gk {
    static final int HEADER_SIZE = 8;
    static final int FLAG_NULL = 1;
    static final int FLAG_ARRAY = 2;
    private static final int BYTE_ARRAY_TYPE = 12;

    private final int fieldId;
    private final int typeCode;
    private final int flags;
    private final int valueLength;

    public gk(int fieldId, int typeCode, int flags, int valueLength) {
        this.fieldId = fieldId;
        this.typeCode = typeCode;
        this.flags = flags;
        this.valueLength = valueLength;
    }

    public gk(gk other) {
        this(other.fieldId, other.typeCode, other.flags, other.valueLength);
    }

    /** Field id. */
    public int kf() {
        return fieldId;
    }

    /** Wire type code. */
    public int mu() {
        return typeCode;
    }

    /** Length of the value. */
    public int lo() {
        return valueLength;
    }

    /** Size of the whole entry: header, value and padding. */
    public int ms() {
        return HEADER_SIZE + valueLength + mt();
    }

    /** Padding after the value. */
    public int mt() {
        return (4 - valueLength % 4) % 4;
    }

    /** Whether the field is sent as null. */
    public boolean mv() {
        return (flags & FLAG_NULL) != 0;
    }

    /** Whether the value is raw bytes. */
    public boolean mw() {
        return typeCode == BYTE_ARRAY_TYPE;
    }

    /** Whether the entry carries a value. */
    public boolean mz() {
        return valueLength > 0;
    }

    public boolean isArray() {
        return (flags & FLAG_ARRAY) != 0;
    }
}

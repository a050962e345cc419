package com.zentaro.blpapi;

/** Schema types. */
public final class Schema {
    private Schema() {
    }

    /** The data types an element value can be read as. */
    public enum Datatype {
        BOOL, CHAR, BYTE, INT32, INT64, FLOAT32, FLOAT64, STRING, BYTEARRAY, DATE, TIME, DECIMAL,
        DATETIME, ENUMERATION, SEQUENCE, CHOICE, CORRELATION_ID
    }
}

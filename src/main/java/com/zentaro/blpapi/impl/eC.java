package com.zentaro.blpapi.impl;

/** Wire data types of self-describing payload fields, by type code. */
public enum eC {
    CHAR(0), UNSIGNED_CHAR(1), SHORT(2), UNSIGNED_SHORT(3), INT(4), UNSIGNED_INT(5), FLOAT(6), DOUBLE(7),
    DATE(8), TIME(9), DATE_OR_TIME(10), STRING(11), BYTE_ARRAY(12), BOOL(13), LONG(14), UNSIGNED_LONG(15),
    DATETIME_TZ(16), HP_TIME(18);

    private final int code;

    eC(int code) {
        this.code = code;
    }

    /** The wire type of a type code, or null for an unknown code. */
    public static eC p(int code) {
        for (eC type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}

package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.Schema;

/** Conversions to DATETIME ({@link Schema.Datatype}). */
public class eu extends eB {

    public static Datetime f(Datetime value) {
        return value;
    }

    /** ISO 8601 text as a datetime; any other text is refused. */
    public static Datetime am(String str) {
        return parse(str, Schema.Datatype.DATETIME);
    }
}

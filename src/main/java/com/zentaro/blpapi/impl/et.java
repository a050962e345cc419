package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.Schema;

/** Conversions to DATE ({@link Schema.Datatype}): the date part of a value that has one. */
public class et extends eB {

    public static Datetime a(Datetime value, eC source) {
        if (!value.hasDate()) {
            throw a(Schema.Datatype.DATE, source, value);
        }
        return new Datetime(value.year(), value.month(), value.dayOfMonth());
    }

    public static Datetime am(String str) {
        return a(parse(str, Schema.Datatype.DATE), eC.STRING);
    }
}

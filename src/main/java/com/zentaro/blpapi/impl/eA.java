package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.Schema;

/** Conversions to TIME ({@link Schema.Datatype}): the time part of a value that has one. */
public class eA extends eB {

    public static Datetime a(Datetime value, eC source) {
        if (!value.hasTime()) {
            throw a(Schema.Datatype.TIME, source, value);
        }
        Datetime time = new Datetime(value.hour(), value.minute(), value.second(), 0);
        time.setPicosecond(value.picosecond());
        return time;
    }

    public static Datetime am(String str) {
        return a(parse(str, Schema.Datatype.TIME), eC.STRING);
    }
}

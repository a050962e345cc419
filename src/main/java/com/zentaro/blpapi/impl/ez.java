/*
 * Renders each wire type as text: signed numbers and booleans through their standard toString,
 * unsigned ones as unsigned decimals, and datetimes through their own toString.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.Schema;

/** Conversions to STRING ({@link Schema.Datatype}): every wire type has a text form. */
public class ez extends eB {

    public static String ar(String str) {
        return str;
    }

    /** A char as its character. */
    public static String n(byte value) {
        return String.valueOf(es.e(value));
    }

    /** An unsigned char as its number. */
    public static String o(byte value) {
        // (byte) 0xFF gives "255", not "-1".
        return Short.toString(com.zentaro.blpapi.impl.infr.util.t.t(value));
    }

    public static String t(boolean value) {
        return Boolean.toString(value);
    }

    public static String i(short value) {
        return Short.toString(value);
    }

    /**
     * Widened as unsigned first, so (short) 0xFFFF gives "65535".
     */
    public static String j(short value) {
        return Integer.toString(com.zentaro.blpapi.impl.infr.util.t.l(value));
    }

    public static String bk(int value) {
        return Integer.toString(value);
    }

    /**
     * -1 gives "4294967295".
     */
    public static String bl(int value) {
        return Integer.toUnsignedString(value);
    }

    public static String i(float value) {
        return Float.toString(value);
    }

    public static String h(double value) {
        return Double.toString(value);
    }

    public static String A(long value) {
        return Long.toString(value);
    }

    /**
     * -1L gives "18446744073709551615".
     */
    public static String B(long value) {
        return Long.toUnsignedString(value);
    }

    /**
     * A null value throws NullPointerException at this call.
     */
    public static String g(Datetime value) {
        return value.toString();
    }
}

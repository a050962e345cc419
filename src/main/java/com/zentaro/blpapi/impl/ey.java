/*
 * Converts each wire type to a long. Integer types widen directly and unsigned ones go through the
 * unsigned helpers; floats and doubles are range-checked, text is parsed after trimming, and an
 * unsigned long with its top bit set is refused.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Schema;

/** Conversions to INT64 ({@link Schema.Datatype}); a value outside the long range is refused. */
public class ey extends eB {
    private static final Schema.Datatype TARGET = Schema.Datatype.INT64;

    private static long narrow(double value, eC source) {
        // The upper bound is 2^63, exclusive, because Long.MAX_VALUE as a double rounds up to
        // 2^63, so a test of value > Long.MAX_VALUE would let 2^63 through; Long.MIN_VALUE is
        // exact as a double.
        if (Double.isNaN(value) || value < Long.MIN_VALUE || value >= 0x1p63) {
            throw a(TARGET, source, value);
        }
        return (long) value;
    }

    public static long bi(int value) {
        return value;
    }

    public static long l(byte value) {
        return value;
    }

    public static long m(byte value) {
        return com.zentaro.blpapi.impl.infr.util.t.t(value);
    }

    public static long aq(String str) {
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            throw b(TARGET, str);
        }
    }

    public static long h(float value) {
        return narrow(value, eC.FLOAT);
    }

    public static long g(double value) {
        return narrow(value, eC.DOUBLE);
    }

    public static long g(short value) {
        return value;
    }

    public static long h(short value) {
        return com.zentaro.blpapi.impl.infr.util.t.l(value);
    }

    public static long bj(int value) {
        return com.zentaro.blpapi.impl.infr.util.t.cd(value);
    }

    public static long y(long value) {
        return value;
    }

    public static long z(long value) {
        // A negative long read as unsigned is at least 2^63, which is past the long range.
        if (value < 0) {
            throw a(TARGET, eC.UNSIGNED_LONG, Long.toUnsignedString(value));
        }
        return value;
    }
}

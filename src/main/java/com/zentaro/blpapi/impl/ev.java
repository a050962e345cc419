/*
 * Converts each wire type to a float: signed values widen by plain assignment, unsigned ones go
 * through the unsigned widening helpers first, text is parsed, and a double is narrowed only if it
 * fits or is not finite.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Schema;

/** Conversions to FLOAT32 ({@link Schema.Datatype}); a finite double beyond the float range is refused. */
public class ev extends eB {
    private static final Schema.Datatype TARGET = Schema.Datatype.FLOAT32;

    public static float e(float value) {
        return value;
    }

    public static float f(byte value) {
        return value;
    }

    /**
     * Reads the byte as unsigned, so (byte) 0xFF gives 255.0, not -1.0.
     */
    public static float g(byte value) {
        return com.zentaro.blpapi.impl.infr.util.t.t(value);
    }

    public static float an(String str) {
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            throw b(TARGET, str);
        }
    }

    public static float d(double value) {
        // NaN and infinities pass as their float forms, while a finite 1e39 is refused rather than
        // turned into infinity.
        if (Double.isFinite(value) && Math.abs(value) > Float.MAX_VALUE) {
            throw a(TARGET, eC.DOUBLE, value);
        }
        return (float) value;
    }

    /**
     * Widening an int to float may round: 16777217 becomes 16777216.0.
     */
    public static float bc(int value) {
        return value;
    }

    public static float a(short value) {
        return value;
    }

    public static float b(short value) {
        return com.zentaro.blpapi.impl.infr.util.t.l(value);
    }

    public static float bd(int value) {
        return com.zentaro.blpapi.impl.infr.util.t.cd(value);
    }

    public static float s(long value) {
        return value;
    }

    /**
     * Goes through unsigned text because a cast reads the top bit as a sign: -1L gives about
     * 1.8446744E19.
     */
    public static float t(long value) {
        return Float.parseFloat(Long.toUnsignedString(value));
    }
}

/*
 * Converts each wire type to a double: signed values widen directly, unsigned ones are first
 * widened by the unsigned helpers, and text is parsed after trimming, with unparsable text
 * refused.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Schema;

/** Conversions to FLOAT64 ({@link Schema.Datatype}). */
public class ew extends eB {

    public static double e(double value) {
        return value;
    }

    public static double h(byte value) {
        return value;
    }

    public static double i(byte value) {
        return com.zentaro.blpapi.impl.infr.util.t.t(value);
    }

    public static double ao(String str) {
        // Null text fails this check with a NullPointerException before any parsing, not with the
        // conversion refusal.
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            throw b(Schema.Datatype.FLOAT64, str);
        }
    }

    public static double f(float value) {
        return value;
    }

    public static double be(int value) {
        return value;
    }

    public static double c(short value) {
        return value;
    }

    public static double d(short value) {
        return com.zentaro.blpapi.impl.infr.util.t.l(value);
    }

    public static double bf(int value) {
        return com.zentaro.blpapi.impl.infr.util.t.cd(value);
    }

    public static double u(long value) {
        return value;
    }

    /**
     * Parsed from unsigned text so the top bit counts as magnitude: -1L gives about
     * 1.8446744073709552E19.
     */
    public static double v(long value) {
        return Double.parseDouble(Long.toUnsignedString(value));
    }
}

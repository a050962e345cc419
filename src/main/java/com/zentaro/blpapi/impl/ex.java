/*
 * Converts each wire type to an int. Types that always fit widen directly; longs, unsigned ints,
 * unsigned longs, floats and doubles pass a range check that refuses out-of-range values with an
 * error naming the target, the source kind and the value.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Schema;

/** Conversions to INT32 ({@link Schema.Datatype}); a value outside the int range is refused. */
public class ex extends eB {
    private static final Schema.Datatype TARGET = Schema.Datatype.INT32;

    private static int narrow(long value, eC source) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw a(TARGET, source, value);
        }
        return (int) value;
    }

    /**
     * NaN fails every comparison, so it is tested on its own; in-range fractions truncate toward
     * zero (2.9 gives 2, -2.9 gives -2), and infinities are refused.
     */
    private static int narrow(double value, eC source) {
        if (Double.isNaN(value) || value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw a(TARGET, source, value);
        }
        return (int) value;
    }

    public static int bg(int value) {
        return value;
    }

    public static int j(byte value) {
        return value;
    }

    public static int k(byte value) {
        return com.zentaro.blpapi.impl.infr.util.t.t(value);
    }

    public static int ap(String str) {
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            throw b(TARGET, str);
        }
    }

    public static int g(float value) {
        return narrow(value, eC.FLOAT);
    }

    public static int f(double value) {
        return narrow(value, eC.DOUBLE);
    }

    public static int e(short value) {
        return value;
    }

    public static int f(short value) {
        return com.zentaro.blpapi.impl.infr.util.t.l(value);
    }

    /**
     * Widened to long first, so 0xFFFFFFFF is judged as 4294967295 and refused instead of passing
     * as -1.
     */
    public static int bh(int value) {
        return narrow(com.zentaro.blpapi.impl.infr.util.t.cd(value), eC.UNSIGNED_INT);
    }

    public static int w(long value) {
        return narrow(value, eC.LONG);
    }

    public static int x(long value) {
        // Needed because narrow would accept -1 as a valid int; read unsigned it is
        // 18446744073709551615, and it is reported in that form.
        if (value < 0) {
            throw a(TARGET, eC.UNSIGNED_LONG, Long.toUnsignedString(value));
        }
        return narrow(value, eC.UNSIGNED_LONG);
    }
}

/*
 * Widens signed wire values to the next larger type as unsigned, keeping their bits: (byte) -1
 * gives 255.
 */
package com.zentaro.blpapi.impl.infr.util;

/** Unsigned widening of wire values. */
public final class t {
    private t() {
    }

    public static short t(byte value) {
        return (short) (value & 0xFF);
    }

    public static int l(short value) {
        return value & 0xFFFF;
    }

    public static long cd(int value) {
        return value & 0xFFFFFFFFL;
    }
}

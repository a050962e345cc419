package com.zentaro.blpapi.impl.infr.util;

/** Numeric conversions. */
public final class NumberUtil {
    private NumberUtil() {
    }

    public static long toUnsignedLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    /** Narrows to a short, refusing a value that does not fit. */
    public static short toShort(int value) {
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IllegalArgumentException("value does not fit in a short: " + value);
        }
        return (short) value;
    }
}

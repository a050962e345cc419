/*
 * Static converters to a CHAR value from a boolean, a byte or a one-character string.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Schema;

/**
 * Methods of this class allow conversions to CHAR type defined in {@link Schema.Datatype}.
 */
public class es extends eB {

    /**
     * Convert boolean to 'T' or 'F'.
     * 
     * @param value source value
     * @return 'T' for {@code true},
     *         'F' for {@code false}
     */
    public static char s(boolean value) { // PRIMITIVE
        return value ? 'T' : 'F';
    }

    /**
     * Cast {@code byte} to {@code char}; negative values are reported before the cast.
     * 
     * @param value source value
     * @return converted value
     */
    public static char e(byte value) { // PRIMITIVE
        if (value < 0) {
            b(Schema.Datatype.CHAR, eC.CHAR, value);
        }
        // A byte of 65 becomes 'A'.
        return (char) value;
    }

    /**
     * Convert from {@link String} to {@code char}.
     * 
     * @param str string to convert
     * @return the only character of str.
     */
    public static char al(String str) { // PRIMITIVE
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        // length() counts UTF-16 units, so "a" converts while "", "ab" or a character outside the
        // basic plane fails.
        if (str.length() == 1) {
            return str.charAt(0);
        }
        throw b(Schema.Datatype.CHAR, str);
    }

}

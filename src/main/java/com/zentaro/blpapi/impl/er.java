/*
 * Static converters to a BOOL value from boolean, signed and unsigned char bytes, and strings;
 * anything outside the accepted letters or words throws a conversion exception built by helpers
 * inherited from eB.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Schema;

/**
 * Methods of this class allow conversions to BOOL type defined in {@link Schema.Datatype}.
 */
public class er extends eB
{

    /**
     * Identity conversion of {@code boolean}.
     * 
     * @param value source value
     * @return same value unchanged
     */
    public static boolean r(boolean value)
    { // PRIMITIVE
        return value;
    }

    /**
     * Convert from {@code char} using rules specified in {@link #fromCharCode(short, eC)}.
     * 
     * @param value source value
     * @return converted value
     */
    public static boolean c(byte value)
    { // PRIMITIVE
        // The signed byte is widened to short, so a negative byte stays negative and falls through
        // to the exception.
        return fromCharCode(value, eC.CHAR);
    }

    /**
     * Convert from {@code unsigned char} using rules specified in {@link #fromCharCode(short, eC)}.
     * 
     * @param value source value
     * @return converted value
     */
    public static boolean d(byte value)
    { // PRIMITIVE
        // The byte goes through util t.t for the unsigned path before the same letter checks.
        return fromCharCode(com.zentaro.blpapi.impl.infr.util.t.t(value), eC.UNSIGNED_CHAR);
    }

    /**
     * Convert from string to boolean.
     * 
     * @param str string to convert
     * @return {@code true} or {@code false} as {@code str} represents a true or a false condition in a locale-independent
     *         manner. Uses the following representations, all are case-insensitive: <pre>
     *         'true', 'yes', 'y' ...are treated as 'true'
     *         'false', 'no', 'n' ...are treated as 'false'
     *         </pre>
     *         Any other string is rejected.
     */
    public static boolean ak(String str)
    { // PRIMITIVE
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        // Matching ignores case, so 'YES' and 'n' both convert; spaces are not trimmed, so ' yes'
        // throws.
        if ("true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "y".equalsIgnoreCase(str)) {
            return true;
        }
        if ("false".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str) || "n".equalsIgnoreCase(str)) {
            return false;
        }
        throw b(Schema.Datatype.BOOL, str);
    }

    /**
     * Possible values: 'T', 't', 'Y', 'y' (true), 'F', 'f', 'N', 'n' (false), otherwise -> exception.
     */
    private static boolean fromCharCode(short value,
            eC source)
    { // PRIMITIVE
        // The cases compare the numeric value against character codes, so only those eight codes
        // convert.
        switch (value) {
            case 't':
            case 'T':
            case 'y':
            case 'Y':
                return true;
            case 'f':
            case 'F':
            case 'n':
            case 'N':
                return false;
            default:
                // The failure is built with the source type passed in, CHAR or UNSIGNED_CHAR, and
                // the value.
                throw a(Schema.Datatype.BOOL, source, value);
        }
    }

}

package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.InvalidConversionException;
import com.zentaro.blpapi.Schema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Base of the value converters: builds and reports their conversion failures. */
public class eB {
    private static final kG LOG = kH.bx("eB");
    private static final Pattern ISO = Pattern.compile(
            "(?:(\\d{4})-(\\d{2})-(\\d{2}))?T?(?:(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?)?(?:([+-])(\\d{2}):(\\d{2}))?");

    protected eB() {
    }

    /** The failure to convert {@code value} of wire type {@code source} to {@code target}. */
    static InvalidConversionException a(Schema.Datatype target, eC source, Object value) {
        return new InvalidConversionException("Failed to convert " + source + " value " + value + " to " + target);
    }

    /** The failure to convert the string {@code value} to {@code target}. */
    static InvalidConversionException b(Schema.Datatype target, String value) {
        return new InvalidConversionException("Failed to convert string '" + value + "' to " + target);
    }

    /** Reports a value that converts with a loss, such as a negative byte read as a character. */
    static void b(Schema.Datatype target, eC source, byte value) {
        LOG.d("Lossy conversion of %1$s value %2$s to %3$s", source, value, target);
    }

    /**
     * Parses ISO 8601 text: a date {@code 2026-12-25}, a time {@code 10:30:00.250}, or both joined
     * by {@code T}, with an optional offset such as {@code +01:00}.
     */
    static Datetime parse(String str, Schema.Datatype target) {
        com.zentaro.blpapi.impl.infr.util.a.b(str, "str");
        Matcher m = ISO.matcher(str.trim());
        if (!m.matches() || (m.group(1) == null && m.group(4) == null)) {
            throw b(target, str);
        }
        int millis = m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00").substring(0, 3));
        Datetime result;
        if (m.group(1) == null) {
            result = new Datetime(num(m, 4), num(m, 5), num(m, 6), millis);
        } else if (m.group(4) == null) {
            result = new Datetime(num(m, 1), num(m, 2), num(m, 3));
        } else {
            result = new Datetime(num(m, 1), num(m, 2), num(m, 3), num(m, 4), num(m, 5), num(m, 6), millis);
        }
        if (m.group(8) != null) {
            int offset = num(m, 9) * 60 + num(m, 10);
            result.setTimezoneOffsetMinutes((short) ("-".equals(m.group(8)) ? -offset : offset));
        }
        return result;
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }
}

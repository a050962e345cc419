/*
 * Static helpers that turn packed integer dates and times, picosecond counts and UTC-second stamps
 * with an offset into Datetime values, and that decode NUL-terminated UTF-8 bytes. The UTC time
 * zone is cached on first use; kw() builds its calendars with it, and the offset decoder asserts
 * it.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 *  Utility class to work with {@link Datetime}s instances. 
 */
public class eq
{
    private static TimeZone utcTimeZone;

    /**
     * @param yyyymmdd a date encoded as YYYYMMDD (integer)
     * @return {@link Datetime} with date fields set
     */
    public static Datetime aZ(int yyyymmdd)
    {
        // Splits by decimal digits: 10203 gives year 1, month 2, day 3.
        int year = yyyymmdd / 10000;
        int month = (yyyymmdd / 100) % 100;
        int day = yyyymmdd % 100;
        return new Datetime(year, month, day);
    }

    /**
     * @param secondsOfDay number of seconds elapsed since midnight
     * @return {@link Datetime} with time fields set
     */
    public static Datetime ba(int secondsOfDay)
    {
        // For 3725 seconds: hour 1, remainder 125, minute 2, second 5.
        short hour = (short) (secondsOfDay / 3600);
        int remainder = secondsOfDay % 3600;
        short minute = (short) (remainder / 60);
        short second = (short) (remainder % 60);
        return new Datetime(hour, minute, second, 0);
    }

    // Values below one day's seconds are times of day, the rest are YYYYMMDD dates.
    public static Datetime bb(int value)
    {
        // 86400 is the number of seconds in a day, so 86399 decodes as 23:59:59, while 86400 and
        // above go to aZ.
        if (value < 86400) {
            return ba(value);
        }
        else {
            return aZ(value);
        }
    }

    public static Datetime r(long elapsedPicos)
    {
        long picosPerSecond = 1_000_000_000_000L;
        long picosPerMinute = 60_000_000_000_000L;

        // For 3_723_000_000_000_000 picoseconds: 62 whole minutes give hour 1 and minute 2, 3723
        // whole seconds mod 60 give second 3, and the picosecond remainder is 0; hours are not
        // wrapped at 24.
        long allMinutes = elapsedPicos / picosPerMinute;
        int hours = (int) (allMinutes / 60);
        int minutes = (int) (allMinutes % 60);
        int seconds = (int) ((elapsedPicos / picosPerSecond) % 60);
        long picoseconds = elapsedPicos % picosPerSecond;
        Datetime result = new Datetime(hours, minutes, seconds, 0);
        result.setPicosecond(picoseconds);
        return result;
    }

    public static Datetime a(long seconds,
            int millis,
            short offsetMinutes,
            Calendar calendar)
    {
        com.zentaro.blpapi.impl.infr.util.a.b(calendar, "calendar");
        assert utcTimeZone().equals(calendar.getTimeZone()) : "calendar must have UTC TZ";
        // The calendar is set to the UTC instant, then shifted by the offset so its fields show
        // local wall time; with 0 seconds and offset 60 the fields read 01:00 and the stored
        // offset is 60.
        calendar.setTimeInMillis(seconds * 1000 + millis);
        calendar.add(Calendar.MINUTE, offsetMinutes);
        Datetime datetime = new Datetime(calendar);
        datetime.setTimezoneOffsetMinutes(offsetMinutes);
        return datetime;
    }

    // Decodes UTF-8 up to the first NUL byte.
    public static String c(byte[] bytes)
    {
        com.zentaro.blpapi.impl.infr.util.a.b(bytes, "bytes");
        int validLength;
        for (validLength = 0; validLength < bytes.length; validLength++) {
            // {'a','b',0,'c'} decodes to "ab"; with no NUL the whole array is used.
            if (bytes[validLength] == '\0') {
                break;
            }
        }
        return new String(bytes, 0, validLength, StandardCharsets.UTF_8);
    }

    private static TimeZone utcTimeZone()
    {
        if (utcTimeZone == null) {
            utcTimeZone = TimeZone.getTimeZone("UTC");
        }
        return utcTimeZone;
    }

    public static Calendar kw()
    {
        return Calendar.getInstance(utcTimeZone());
    }
}

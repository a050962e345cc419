/*
 * Holds a date, a time or both as plain fields, and renders them as ISO 8601 text. The constructor
 * fixes hasDate and hasTime, which decide which fields toString prints; the fields of the absent
 * part stay zero. Constructors take milliseconds but store picoseconds, and toString prints whole
 * milliseconds, so a finer picosecond set later is cut off in the text. There is no UTC offset
 * until setTimezoneOffsetMinutes is called.
 */
package com.zentaro.blpapi;

import java.util.Calendar;

/**
 * A date, a time of day, or both, with an optional offset from UTC in minutes. Fractions of a
 * second are kept in picoseconds.
 */
public class Datetime {
    private final boolean hasDate;
    private final boolean hasTime;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private long picosecond;
    /**
     * Boxed so that null can mean no offset, in which case toString appends none.
     */
    private Short offsetMinutes;

    public Datetime(int year, int month, int day) {
        this.hasDate = true;
        this.hasTime = false;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public Datetime(int hour, int minute, int second, int millisecond) {
        this.hasDate = false;
        this.hasTime = true;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        // A millisecond is 10^9 picoseconds, so 250 ms is stored as 250,000,000,000; the long
        // factor keeps the product from overflowing int.
        this.picosecond = millisecond * 1_000_000_000L;
    }

    /** Date and time from the calendar's fields. */
    public Datetime(Calendar calendar) {
        // Calendar numbers months from 0, so January (0) becomes month 1.
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    public Datetime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this.hasDate = true;
        this.hasTime = true;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.picosecond = millisecond * 1_000_000_000L;
    }

    public boolean hasDate() {
        return hasDate;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public int year() {
        return year;
    }

    public int month() {
        return month;
    }

    public int dayOfMonth() {
        return day;
    }

    public int hour() {
        return hour;
    }

    public int minute() {
        return minute;
    }

    public int second() {
        return second;
    }

    public long picosecond() {
        return picosecond;
    }

    public void setPicosecond(long picosecond) {
        this.picosecond = picosecond;
    }

    public void setTimezoneOffsetMinutes(short offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }

    /** ISO 8601 text: {@code 2026-12-25}, {@code 10:30:00.000} or both joined by {@code T}. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (hasDate) {
            text.append(String.format("%04d-%02d-%02d", year, month, day));
        }
        if (hasTime) {
            if (hasDate) {
                text.append('T');
            }
            // Dividing by 10^9 turns picoseconds back into whole milliseconds, so 250,999,999,999
            // ps prints as 250.
            text.append(String.format("%02d:%02d:%02d.%03d", hour, minute, second, picosecond / 1_000_000_000L));
        }
        if (offsetMinutes != null) {
            // The sign is written once and the parts from the absolute value, so -330 prints as
            // -05:30.
            int offset = Math.abs(offsetMinutes);
            text.append(offsetMinutes < 0 ? '-' : '+').append(String.format("%02d:%02d", offset / 60, offset % 60));
        }
        return text.toString();
    }
}

/*
 * Holds an inclusive range of sub-service codes with a priority, and reads and writes it as a BER
 * message under tags 0, 1 and 2.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** The sub-service codes from begin to end, both included, served at a priority: begin (0), end (1), priority (2). */
public final class SubServiceCodeRange implements BerMessage {
    private int begin;
    private int end;
    private int priority;

    /**
     * Gives a zero range that decode then fills, as when a status entry reads a tag-1 range.
     */
    SubServiceCodeRange() {
    }

    public SubServiceCodeRange(int begin, int end, int priority) {
        this.begin = begin;
        this.end = end;
        this.priority = priority;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public int getPriority() {
        return priority;
    }

    /** The copy that goes into a request. */
    public SubServiceCodeRange toWire() {
        // Builds a new instance with the same begin, end and priority instead of returning this.
        return new SubServiceCodeRange(begin, end, priority);
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeInt(0, begin);
        out.writeInt(1, end);
        out.writeInt(2, priority);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            // Tags 0 to 2 set begin, end and priority, and any other tag is skipped. A field whose
            // tag is absent keeps its current value.
            switch (in.next()) {
                case 0: begin = in.readInt(); break;
                case 1: end = in.readInt(); break;
                case 2: priority = in.readInt(); break;
                default: in.skip();
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SubServiceCodeRange)) {
            return false;
        }
        SubServiceCodeRange range = (SubServiceCodeRange) other;
        return begin == range.begin && end == range.end && priority == range.priority;
    }

    @Override
    public int hashCode() {
        // Computes (begin*31 + end)*31 + priority. For the range 2-5 at priority 1 this gives
        // (62+5)*31+1 = 2078, and it stays consistent with equals over the same three fields.
        return (begin * 31 + end) * 31 + priority;
    }

    @Override
    public String toString() {
        return "[" + begin + "-" + end + " @" + priority + "]";
    }
}

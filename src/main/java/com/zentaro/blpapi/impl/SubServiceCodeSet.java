/*
 * Pairs a collection of code ranges with a collection of single codes, as intersecting two range
 * sets produces. It keeps both collections as passed, without copying them, and toString prints
 * both.
 */
package com.zentaro.blpapi.impl;

import java.util.Collection;

/** Sub-service codes as ranges and single codes; either part may be null. */
public class SubServiceCodeSet {
    private final Collection<SubServiceCodeRange> ranges;
    private final Collection<SubServiceCode> codes;

    public SubServiceCodeSet(Collection<SubServiceCodeRange> ranges, Collection<SubServiceCode> codes) {
        this.ranges = ranges;
        this.codes = codes;
    }

    public Collection<SubServiceCodeRange> getRanges() {
        return ranges;
    }

    public Collection<SubServiceCode> getCodes() {
        return codes;
    }

    @Override
    public String toString() {
        return "ranges=" + ranges + " codes=" + codes;
    }
}

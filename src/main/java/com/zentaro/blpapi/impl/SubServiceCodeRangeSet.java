package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sub-service code ranges ordered by their first code. A range added next to or over one of the
 * same priority merges with it; ranges of different priorities stay apart.
 */
public class SubServiceCodeRangeSet implements Iterable<SubServiceCodeRange> {
    public final Collection<SubServiceCodeRange> ranges = new ArrayList<>();

    public SubServiceCodeRangeSet() {
    }

    public SubServiceCodeRangeSet(SubServiceCodeRangeSet other) {
        ranges.addAll(other.ranges);
    }

    public void add(SubServiceCodeRange range) {
        int begin = range.getBegin();
        int end = range.getEnd();
        for (Iterator<SubServiceCodeRange> it = ranges.iterator(); it.hasNext(); ) {
            SubServiceCodeRange existing = it.next();
            if (existing.getPriority() == range.getPriority()
                    && existing.getBegin() <= (long) end + 1 && begin <= (long) existing.getEnd() + 1) {
                begin = Math.min(begin, existing.getBegin());
                end = Math.max(end, existing.getEnd());
                it.remove();
            }
        }
        List<SubServiceCodeRange> sorted = new ArrayList<>(ranges);
        sorted.add(new SubServiceCodeRange(begin, end, range.getPriority()));
        sorted.sort(Comparator.comparingInt(SubServiceCodeRange::getBegin));
        ranges.clear();
        ranges.addAll(sorted);
    }

    public void addAll(Collection<SubServiceCodeRange> toAdd) {
        if (toAdd != null) {
            for (SubServiceCodeRange range : toAdd) {
                add(range);
            }
        }
    }

    /** Adds each code as a range of one code at priority 0. */
    public void addCodes(Collection<SubServiceCode> codes) {
        if (codes != null) {
            for (SubServiceCode code : codes) {
                add(new SubServiceCodeRange(code.getValue(), code.getValue(), 0));
            }
        }
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    /**
     * The codes in both sets: each overlap of two ranges, at this set's priority, with an overlap of
     * one code given as a single code.
     */
    public SubServiceCodeSet intersect(SubServiceCodeRangeSet other) {
        SubServiceCodeRangeSet common = new SubServiceCodeRangeSet();
        List<SubServiceCode> codes = new ArrayList<>();
        for (SubServiceCodeRange mine : ranges) {
            for (SubServiceCodeRange theirs : other.ranges) {
                int begin = Math.max(mine.getBegin(), theirs.getBegin());
                int end = Math.min(mine.getEnd(), theirs.getEnd());
                if (begin == end) {
                    if (!codes.contains(new SubServiceCode(begin))) {
                        codes.add(new SubServiceCode(begin));
                    }
                } else if (begin < end) {
                    common.add(new SubServiceCodeRange(begin, end, mine.getPriority()));
                }
            }
        }
        return new SubServiceCodeSet(common.ranges, codes);
    }

    @Override
    public Iterator<SubServiceCodeRange> iterator() {
        return ranges.iterator();
    }
}

/*
 * Checks how SubServiceCodeRangeSet merges ranges and intersects sets, and how
 * ServiceRegistrationOptions.merge combines parts and ranges.
 */
package com.zentaro.blpapi.impl;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SubServiceCodeRangeSetTest {

    @Test
    void overlappingOrAdjacentRangesOfOnePriorityMergeAndOtherPrioritiesStayApart() {
        SubServiceCodeRangeSet set = new SubServiceCodeRangeSet();
        set.add(new SubServiceCodeRange(10, 20, 1));
        set.add(new SubServiceCodeRange(21, 30, 1));
        set.add(new SubServiceCodeRange(15, 40, 2));
        set.addCodes(List.of(new SubServiceCode(50)));
        // 10-20 and 21-30 at priority 1 are adjacent, so they merge into 10-30. 15-40 overlaps
        // them but has priority 2 and stays apart. The single code 50 becomes the range 50-50 at
        // priority 0.
        assertEquals(List.of(new SubServiceCodeRange(10, 30, 1), new SubServiceCodeRange(15, 40, 2),
                new SubServiceCodeRange(50, 50, 0)), new ArrayList<>(set.ranges));
    }

    @Test
    void intersectionGivesOverlapsAsRangesAndSingleCodeOverlapsAsCodes() {
        SubServiceCodeRangeSet mine = new SubServiceCodeRangeSet();
        mine.add(new SubServiceCodeRange(10, 20, 3));
        mine.add(new SubServiceCodeRange(30, 40, 3));
        SubServiceCodeRangeSet theirs = new SubServiceCodeRangeSet();
        theirs.add(new SubServiceCodeRange(15, 30, 0));
        theirs.add(new SubServiceCodeRange(50, 60, 0));

        // 10-20 meets 15-30 in 15-20, which is kept as a range with mine's priority 3. 30-40
        // touches 15-30 only at 30, which comes back as a single code. 50-60 meets nothing.
        SubServiceCodeSet common = mine.intersect(theirs);

        assertEquals(List.of(new SubServiceCodeRange(15, 20, 3)), new ArrayList<>(common.getRanges()));
        assertEquals(List.of(new SubServiceCode(30)), new ArrayList<>(common.getCodes()));
        // Intersecting with an empty set gives no ranges.
        assertTrue(mine.intersect(new SubServiceCodeRangeSet()).getRanges().isEmpty());
    }

    @Test
    void mergeTakesRangesOnlyFromAGroupIdPart() {
        ServiceRegistrationOptions options = new ServiceRegistrationOptions();
        options.setPartsToRegister(0);
        ServiceRegistrationOptions weightOnly = new ServiceRegistrationOptions();
        weightOnly.setPartsToRegister(4);
        weightOnly.addSubServiceCodeRange(1, 2, 0);
        // The range of an options object whose only part is 4 is not taken in by merge.
        options.merge(weightOnly);
        assertFalse(options.hasSubServiceCodeRanges());

        ServiceRegistrationOptions group = new ServiceRegistrationOptions();
        group.setPartsToRegister(2);
        group.addSubServiceCodeRange(1, 2, 0);
        options.merge(group);
        // Parts combine as 4 | 2 = 6, and this time the range is taken in.
        assertEquals(6, options.getPartsToRegister());
        assertTrue(options.hasSubServiceCodeRanges());
    }
}

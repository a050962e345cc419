package com.zentaro.blpapi.impl;

import java.util.ArrayList;

/** Sub-service code ranges on the wire: each range (0) as a {@link SubServiceCodeRange}. */
public class SubServiceCodeRangeList extends BerList<SubServiceCodeRange> {

    public SubServiceCodeRangeList() {
        super(SubServiceCodeRange::new);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setRanges(ArrayList ranges) {
        this.items = ranges;
    }
}

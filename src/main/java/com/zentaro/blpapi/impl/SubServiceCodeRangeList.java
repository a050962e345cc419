package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;

/** Sub-service code ranges on the wire: each range (0) as a {@link SubServiceCodeRange}. */
public class SubServiceCodeRangeList implements BerMessage {
    @SuppressWarnings("rawtypes")
    private ArrayList ranges = new ArrayList();

    @SuppressWarnings("rawtypes")
    public void setRanges(ArrayList ranges) {
        this.ranges = ranges;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessages(0, ranges);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            if (in.next() == 0) {
                ranges.add(in.readMessage(new SubServiceCodeRange()));
            } else {
                in.skip();
            }
        }
    }
}

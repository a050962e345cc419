/*
 * Lists the sub-service codes one service serves, as a BER message: the service code under tag 0,
 * every range under tag 1 and every single code under tag 2.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The sub-service codes of one service: service code (0), each range (1), each single code (2). */
public class SubServiceCodeStatusEntry implements BerMessage {
    private int serviceCode;
    /**
     * The lists are final and returned directly, so callers fill them through the getters.
     */
    private final List<SubServiceCodeRange> rangeList = new ArrayList<>();
    private final List<Integer> codeList = new ArrayList<>();

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public List<SubServiceCodeRange> getRangeList() {
        return rangeList;
    }

    public List<Integer> getCodeList() {
        return codeList;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeInt(0, serviceCode);
        out.writeMessages(1, rangeList);
        out.writeInts(2, codeList);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: serviceCode = in.readInt(); break;
                // Each tag 1 or tag 2 appends, so decoding into an entry that already holds items
                // adds to them rather than replacing them.
                case 1: rangeList.add(in.readMessage(new SubServiceCodeRange())); break;
                case 2: codeList.add(in.readInt()); break;
                default: in.skip();
            }
        }
    }
}

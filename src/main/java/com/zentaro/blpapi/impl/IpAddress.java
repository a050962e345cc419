/*
 * Stores a four-part address as four shorts read back through per-octet getters; the no-argument
 * constructor sets all four to zero.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.NumberUtil;

public final class IpAddress {

    private short octet1;
    private short octet2;
    private short octet3;
    private short octet4;

    public IpAddress() {
        octet1 = octet2 = octet3 = octet4 = 0;
    }

    /**
     * Each int goes through NumberUtil.toShort, and the octets keep the order given, octet1 first.
     */
    public IpAddress(int octet1, int octet2, int octet3, int octet4) {
        this.octet1 = NumberUtil.toShort(octet1);
        this.octet2 = NumberUtil.toShort(octet2);
        this.octet3 = NumberUtil.toShort(octet3);
        this.octet4 = NumberUtil.toShort(octet4);
    }

    public short getOctet1() {
        return octet1;
    }

    public short getOctet2() {
        return octet2;
    }

    public short getOctet3() {
        return octet3;
    }

    public short getOctet4() {
        return octet4;
    }
}

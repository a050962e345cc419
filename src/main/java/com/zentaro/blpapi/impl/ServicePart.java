/*
 * Carries a request's service code as a BER message under tag 0.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** One part of a request service: its service code (0). */
public class ServicePart implements BerMessage {
    private Integer serviceCode;

    public void setServiceCode(Integer serviceCode) {
        this.serviceCode = serviceCode;
    }

    public Integer getServiceCode() {
        return serviceCode;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeInt(0, serviceCode);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        // Skips tags other than 0; if tag 0 appears more than once, the last value read wins.
        while (in.hasNext()) {
            if (in.next() == 0) {
                serviceCode = in.readInt();
            } else {
                in.skip();
            }
        }
    }
}

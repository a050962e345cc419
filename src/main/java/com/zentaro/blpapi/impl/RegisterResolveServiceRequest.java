/*
 * Holds the name and code of a resolve service and maps them to BER tags 0 and 1 in both
 * directions.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** Registers a resolve service: name (0), code (1). */
public class RegisterResolveServiceRequest implements EncodableRequest {
    private String serviceName;
    private int serviceCode;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeString(0, serviceName);
        out.writeInt(1, serviceCode);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: serviceName = in.readString(); break;
                case 1: serviceCode = in.readInt(); break;
                // Unknown tags are skipped, so extra fields from a peer don't break decoding.
                default: in.skip();
            }
        }
    }
}

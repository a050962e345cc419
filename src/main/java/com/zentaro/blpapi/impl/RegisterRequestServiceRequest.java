/*
 * Carries a request service's name, weight and parts, and writes and reads them as tagged BER
 * items so that encode and decode use the same tag numbers.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Registers the request service of each part: name (0), weight (1), each part (2). */
public class RegisterRequestServiceRequest implements EncodableRequest {
    private String serviceName;
    private int weight;
    private final List<ServicePart> parts = new ArrayList<>();

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Returns the list itself, so callers fill in the parts by adding to it before encode.
     */
    public List<ServicePart> getParts() {
        return parts;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeString(0, serviceName);
        out.writeInt(1, weight);
        // All parts go under the single tag 2, in list order.
        out.writeMessages(2, parts);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: serviceName = in.readString(); break;
                case 1: weight = in.readInt(); break;
                // Each tag 2 item is appended, so decoding into an instance that already holds
                // parts keeps the old ones.
                case 2: parts.add(in.readMessage(new ServicePart())); break;
                default: in.skip();
            }
        }
    }
}

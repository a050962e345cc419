/*
 * Holds the fields of a subscription service registration and writes them as five tagged BER
 * items, reading the same tags back in decode.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** Registers a subscription service: name (0), code (1), priority (2), group id (3), sub-service code ranges (4). */
public class RegisterServiceRequest implements EncodableRequest {
    private String serviceName;
    private int serviceCode;
    /**
     * Stays 0 and groupId stays null until set or decoded.
     */
    private int priority;
    private String groupId;
    private SubServiceCodeRangeList subServiceCodeRanges;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSubServiceCodeRanges(SubServiceCodeRangeList subServiceCodeRanges) {
        this.subServiceCodeRanges = subServiceCodeRanges;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeString(0, serviceName);
        out.writeInt(1, serviceCode);
        out.writeInt(2, priority);
        out.writeString(3, groupId);
        // The code ranges go out as one nested message rather than as flat items.
        out.writeMessage(4, subServiceCodeRanges);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: serviceName = in.readString(); break;
                case 1: serviceCode = in.readInt(); break;
                case 2: priority = in.readInt(); break;
                case 3: groupId = in.readString(); break;
                // A fresh SubServiceCodeRangeList is decoded for each tag 4 item, so a later item
                // replaces an earlier one.
                case 4: subServiceCodeRanges = in.readMessage(new SubServiceCodeRangeList()); break;
                // Unknown tags are skipped, so a peer's extra fields are tolerated.
                default: in.skip();
            }
        }
    }
}

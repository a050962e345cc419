/*
 * Carries the id of the identity whose authorization is withdrawn and the reason, mapped to BER
 * tags 0 and 1 for encode and decode.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** Withdraws an identity's authorization: identity id (0), reason (1). */
public class Revocation implements BerMessage {
    private String identityId;
    private String reason;

    /**
     * Used before decode; both fields stay null until their tags are read.
     */
    public Revocation() {
    }

    public Revocation(String identityId, String reason) {
        this.identityId = identityId;
        this.reason = reason;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeString(0, identityId);
        out.writeString(1, reason);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: identityId = in.readString(); break;
                case 1: reason = in.readString(); break;
                // Unknown tags are skipped so that extra fields don't stop decoding.
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        return "Revocation{identityId=" + identityId + ", reason=" + reason + "}";
    }
}

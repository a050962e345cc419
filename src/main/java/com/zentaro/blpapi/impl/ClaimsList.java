package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Claims on the wire: each claim (0). */
public class ClaimsList implements BerMessage {
    private final List<Claim> claims = new ArrayList<>();

    public ClaimsList() {
    }

    public ClaimsList(List<? extends Claim> claims) {
        this.claims.addAll(claims);
    }

    public List<Claim> getClaims() {
        return claims;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessages(0, claims);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            if (in.next() == 0) {
                claims.add(in.readMessage(new Claim()));
            } else {
                in.skip();
            }
        }
    }

    @Override
    public String toString() {
        return claims.toString();
    }
}

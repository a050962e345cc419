package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** An authorization request: its body (0), which holds the user claims (0). */
public class AuthRequest implements BerMessage {

    /** The body of an authorization request. */
    public static class Body implements BerMessage {
        private final List<UserClaim> claims = new ArrayList<>();

        public List<UserClaim> getClaims() {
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
                    claims.add(in.readMessage(new UserClaim()));
                } else {
                    in.skip();
                }
            }
        }
    }

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessage(0, body);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            if (in.next() == 0) {
                body = in.readMessage(new Body());
            } else {
                in.skip();
            }
        }
    }
}

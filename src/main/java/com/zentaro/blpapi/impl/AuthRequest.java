package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.List;

/** An authorization request: its body (0), which holds the user claims (0). */
public class AuthRequest implements BerMessage {

    /** The body of an authorization request: each user claim (0). */
    public static class Body extends BerList<UserClaim> {

        public Body() {
            super(UserClaim::new);
        }

        public List<UserClaim> getClaims() {
            return items;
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

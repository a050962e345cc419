/*
 * Carries an authorization reply as two optional nested messages. Encode writes each one that is
 * present under its tag, and decode dispatches on the tag numbers that a BerReader returns. Either
 * field may stay null, and the has methods report which ones arrived.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** The reply to an authorization request: either an error (0) or a verdict (1). */
public class AuthEnvelope implements BerMessage {
    private AuthError error;
    private AuthResponse authResponse;

    public AuthEnvelope() {
    }

    public AuthEnvelope(AuthError error, AuthResponse authResponse) {
        this.error = error;
        this.authResponse = authResponse;
    }

    public boolean hasError() {
        return error != null;
    }

    public AuthError getError() {
        return error;
    }

    public boolean hasAuthResponse() {
        return authResponse != null;
    }

    public AuthResponse getAuthResponse() {
        return authResponse;
    }

    @Override
    public void encode(EncodeBuffer out) {
        // writeMessage writes nothing for a null message, so only the fields that are set reach
        // the wire.
        out.writeMessage(0, error);
        out.writeMessage(1, authResponse);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            // When a tag repeats, the later item replaces the earlier one; unknown tags are
            // skipped instead of rejected.
            switch (in.next()) {
                case 0: error = in.readMessage(new AuthError()); break;
                case 1: authResponse = in.readMessage(new AuthResponse()); break;
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        // An error takes precedence; when neither field is set this prints null.
        return hasError() ? error.toString() : String.valueOf(authResponse);
    }
}

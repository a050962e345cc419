/*
 * Wraps the token of a successful authorization as a single string item under tag 0.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** What a successful authorization hands back: the server's token (0). */
public class AuthPayload implements BerMessage {
    private String token;

    public AuthPayload() {
    }

    public AuthPayload(String token) {
        this.token = token;
    }

    @Override
    public void encode(EncodeBuffer out) {
        // A null token writes nothing, so an empty payload encodes as zero bytes.
        out.writeString(0, token);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            // Only tag 0 is read, and a repeated tag 0 replaces the token; every other item is
            // skipped.
            if (in.next() == 0) {
                token = in.readString();
            } else {
                in.skip();
            }
        }
    }

    @Override
    public String toString() {
        return "AuthPayload{" + token + "}";
    }
}

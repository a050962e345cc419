/*
 * Encodes an authorization event in which the mere presence of tag 0 signals an update, while tag
 * 1 holds a nested revocation. Only decode can set the update flag; both constructors leave it
 * false.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** An event the server pushes about an authorization: an update (0, empty) or a revocation (1). */
public class AuthEvent implements BerMessage {
    private boolean update;
    private Revocation revocation;

    public AuthEvent() {
    }

    public AuthEvent(Revocation revocation) {
        this.revocation = revocation;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isRevocation() {
        return revocation != null;
    }

    public Revocation getRevocation() {
        return revocation;
    }

    @Override
    public void encode(EncodeBuffer out) {
        if (update) {
            // The update marker has no content, so an empty string item stands for it.
            out.writeString(0, "");
        }
        out.writeMessage(1, revocation);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                // The marker's value is ignored, but skip must still consume it so the next item
                // is read from the right position.
                case 0: update = true; in.skip(); break;
                case 1: revocation = in.readMessage(new Revocation()); break;
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        // When both are set, the update text wins and the revocation is not shown.
        return update ? "AuthEvent{update}" : "AuthEvent{" + revocation + "}";
    }
}

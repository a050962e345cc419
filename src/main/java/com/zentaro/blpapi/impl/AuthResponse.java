/*
 * Encodes an authorization verdict as a status number, an optional nested payload and an error
 * text, and decodes them back by tag. The status travels as the enum's ordinal, so the order of
 * the Status constants is part of the wire format. Decoding rejects any number outside that order.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** The verdict on an authorization request: status (0), payload (1), error message (2). */
public class AuthResponse implements BerMessage {

    /** The verdicts, sent as their ordinal. */
    public enum Status {
        /**
         * SUCCESS goes out as 0 and REJECTED as 1; inserting or reordering constants changes what
         * those numbers mean.
         */
        SUCCESS, REJECTED
    }

    private Status status;
    private AuthPayload payload;
    /**
     * Defaults to empty, so encode writes tag 2 even when no error message was given.
     */
    private String errorMessage = "";

    public AuthResponse() {
    }

    public AuthResponse(Status status, AuthPayload payload, String errorMessage) {
        this.status = status;
        this.payload = payload;
        this.errorMessage = errorMessage;
    }

    public Status getStatus() {
        return status;
    }

    public AuthPayload getPayload() {
        return payload;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void encode(EncodeBuffer out) {
        // status must be set before encoding, since its ordinal is written without a null check.
        out.writeInt(0, status.ordinal());
        out.writeMessage(1, payload);
        out.writeString(2, errorMessage);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0:
                    int ordinal = in.readInt();
                    // With two constants, an ordinal of 2 or -1 fails here with ProtocolException
                    // and never reaches the array index below.
                    if (ordinal < 0 || ordinal >= Status.values().length) {
                        throw new ProtocolException("unknown authorization status " + ordinal);
                    }
                    status = Status.values()[ordinal];
                    break;
                case 1: payload = in.readMessage(new AuthPayload()); break;
                case 2: errorMessage = in.readString(); break;
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        return "AuthResponse{status=" + status + ", payload=" + payload + ", errorMessage=" + errorMessage + "}";
    }
}

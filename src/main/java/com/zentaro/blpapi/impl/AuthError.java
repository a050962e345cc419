/*
 * Writes an authorization error as three primitive BER items and reads them back by tag. Fields
 * missing from the input keep their defaults: code 0, an empty message and not retryable.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** An error answer to an authorization request: code (0), message (1), whether it may be retried (2). */
public class AuthError implements BerMessage {
    private int code;
    /**
     * Because it starts as an empty string and not null, encode writes tag 1 even for a default
     * instance.
     */
    private String message = "";
    private boolean retryable;

    public AuthError() {
    }

    public AuthError(int code, String message, boolean retryable) {
        this.code = code;
        this.message = message;
        this.retryable = retryable;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetryable() {
        return retryable;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeInt(0, code);
        out.writeString(1, message);
        // Written as one byte, 0xFF for true and 0 for false; decoding treats any nonzero byte as
        // true.
        out.writeBool(2, retryable);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            // A later item with the same tag overwrites an earlier one, and unknown tags are
            // consumed with skip so the reader stays aligned on the next item.
            switch (in.next()) {
                case 0: code = in.readInt(); break;
                case 1: message = in.readString(); break;
                case 2: retryable = in.readBool(); break;
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        return "AuthError{code=" + code + ", message=" + message + ", retryable=" + retryable + "}";
    }
}

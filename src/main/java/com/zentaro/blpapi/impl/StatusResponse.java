/*
 * Decodes and encodes a reply that holds one ResponseStatus under tag 0.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/** A reply that carries one status (0). */
public class StatusResponse implements BerMessage {
    /**
     * Starts with an empty status, so getStatus returns a non-null status when the reply has no
     * tag 0 and setStatus was not called.
     */
    private ResponseStatus status = new ResponseStatus();

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessage(0, status);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            if (in.next() == 0) {
                // Each tag 0 replaces the status with a freshly decoded one, so the last
                // occurrence wins.
                status = in.readMessage(new ResponseStatus());
            } else {
                in.skip();
            }
        }
    }
}

/*
 * Holds the overall status and the per-part results of a request service registration, decoded
 * from and encoded to tagged BER items.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;

/** The reply (1279) to a request service registration: status (0), one result per part in order (1). */
public class RegisterRequestServiceResponse implements BerMessage {
    private ResponseStatus status = new ResponseStatus();
    @SuppressWarnings("rawtypes")
    private ArrayList results = new ArrayList();

    public ResponseStatus getStatus() {
        return status;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getResults() {
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessage(0, status);
        out.writeMessages(1, results);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                case 0: status = in.readMessage(new ResponseStatus()); break;
                // Each tag 1 item is appended as it arrives, so results keep the wire order, which
                // matches the order of the registered parts.
                case 1: results.add(in.readMessage(new RequestServiceResult())); break;
                default: in.skip();
            }
        }
    }
}

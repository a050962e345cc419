package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Deregisters service codes: each entry (0). */
public class DeregisterServiceRequest implements EncodableRequest {
    private final List<DeregisterServiceEntry> entries = new ArrayList<>();

    public List<DeregisterServiceEntry> getEntries() {
        return entries;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessages(0, entries);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            if (in.next() == 0) {
                entries.add(in.readMessage(new DeregisterServiceEntry()));
            } else {
                in.skip();
            }
        }
    }
}

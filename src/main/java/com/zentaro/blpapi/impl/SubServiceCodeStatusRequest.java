package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reports the sub-service codes a service now serves: each entry (0). */
public class SubServiceCodeStatusRequest implements EncodableRequest {
    private final List<SubServiceCodeStatusEntry> entries = new ArrayList<>();

    public List<SubServiceCodeStatusEntry> getEntries() {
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
                entries.add(in.readMessage(new SubServiceCodeStatusEntry()));
            } else {
                in.skip();
            }
        }
    }
}

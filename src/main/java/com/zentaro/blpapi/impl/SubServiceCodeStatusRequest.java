package com.zentaro.blpapi.impl;

import java.util.List;

/** Reports the sub-service codes a service now serves: each entry (0). */
public class SubServiceCodeStatusRequest extends BerList<SubServiceCodeStatusEntry> implements EncodableRequest {

    public SubServiceCodeStatusRequest() {
        super(SubServiceCodeStatusEntry::new);
    }

    public List<SubServiceCodeStatusEntry> getEntries() {
        return items;
    }
}

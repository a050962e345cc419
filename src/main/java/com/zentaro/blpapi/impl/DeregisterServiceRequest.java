/*
 * Sends each deregistration entry as a nested message under tag 0, using the encoding and decoding
 * of BerList.
 */
package com.zentaro.blpapi.impl;

import java.util.List;

/** Deregisters service codes: each entry (0). */
public class DeregisterServiceRequest extends BerList<DeregisterServiceEntry> implements EncodableRequest {

    public DeregisterServiceRequest() {
        super(DeregisterServiceEntry::new);
    }

    public List<DeregisterServiceEntry> getEntries() {
        // Returns the live list, so entries added to it are the ones encoded.
        return items;
    }
}

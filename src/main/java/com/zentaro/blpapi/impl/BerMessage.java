package com.zentaro.blpapi.impl;

import java.io.IOException;

/**
 * A message that travels BER-encoded: each field is one tag-length-value item under its
 * context-specific tag number, a list is its item repeated, and an item of unknown tag is skipped.
 */
public interface BerMessage {
    void encode(EncodeBuffer out);

    void decode(BerReader in) throws IOException;
}

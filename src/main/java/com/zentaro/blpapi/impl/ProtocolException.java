package com.zentaro.blpapi.impl;

import java.io.IOException;

/** Data on the wire that does not follow the protocol. */
public class ProtocolException extends IOException {
    public ProtocolException(String message) {
        super(message);
    }
}

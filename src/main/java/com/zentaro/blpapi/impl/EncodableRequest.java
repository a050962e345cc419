package com.zentaro.blpapi.impl;

/** A request body that is sent BER-encoded. */
public interface EncodableRequest extends BerMessage {
}

package com.zentaro.blpapi.impl;

/** How a message body is encoded. */
public enum EncodingType {
    BER
}

package com.zentaro.blpapi.impl;

/** How a connection compresses its data. */
public enum CompressionType {
    NONE
}

package com.zentaro.blpapi.impl;

/** The connector's encoder of outgoing requests; the library only hands it back to the connector. */
public class RequestEncoder {
}

package com.zentaro.blpapi.impl;

/** An endpoint a cluster announces: its point of presence, host and port. */
public class EndpointConfig {
    public final String popId;
    public final String host;
    public final int port;

    public EndpointConfig(String popId, String host, int port) {
        this.popId = popId;
        this.host = host;
        this.port = port;
    }
}

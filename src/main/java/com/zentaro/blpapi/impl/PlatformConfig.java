package com.zentaro.blpapi.impl;

import java.util.Map;

/** Where a platform connects (host, port) and the connection options kept across moves. */
public class PlatformConfig {
    public final String host;
    public final int port;
    public final Map<String, String> options;

    public PlatformConfig(String host, int port, Map<String, String> options) {
        this.host = host;
        this.port = port;
        this.options = options;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}

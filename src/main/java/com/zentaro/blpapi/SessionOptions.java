package com.zentaro.blpapi;

/** Session settings. */
public final class SessionOptions {
    private SessionOptions() {
    }

    /** How a session connects to the platform. */
    public enum ClientMode {
        AUTO, DAPI, SAPI
    }
}

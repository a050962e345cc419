package com.zentaro.blpapi.impl;

/** Told of each change of a connection's state. */
public interface SessionListener {
    void onConnectionStateChanged(Connection connection, ConnectionState state);
}

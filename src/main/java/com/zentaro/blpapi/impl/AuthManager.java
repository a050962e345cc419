/*
 * Entry points a session drives: start with a token, connection up and down, and server-pushed
 * auth events.
 */
package com.zentaro.blpapi.impl;

import java.nio.ByteBuffer;

public interface AuthManager {
    void start(String token, AuthCallback callback);
    void onConnectionUp(Connection connection, CompletionCallback completionCallback);
    void onConnectionDown(Connection connection);
    void onAuthEvent(Message2 prolog, ByteBuffer payload, Connection connection);
}

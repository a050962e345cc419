/*
 * Adds data to an outgoing message prolog for a connection.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

public interface PrologAppender {
    void appendProlog(Message2 prolog, Connection connection) throws IOException;
}

/*
 * Collects appenders and acts as one appender that delegates to them.
 */
package com.zentaro.blpapi.impl;

public interface PrologAppenderRegistry extends PrologAppender {
    void register(PrologAppender appender);
}

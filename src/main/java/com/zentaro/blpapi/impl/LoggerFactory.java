package com.zentaro.blpapi.impl;

/** Creates the {@link Logger}s of the implementation layer. */
public class LoggerFactory {

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public Logger createLogger(String name) {
        return getLogger(name);
    }
}

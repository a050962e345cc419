package com.zentaro.blpapi.impl;

/** Logger of the self-describing element classes, under the name they use. */
public class kG extends Logger {

    kG(String name) {
        super(name);
    }

    /** Debug message. */
    public void d(String format, Object... args) {
        debug(format, args);
    }

    /** Error message with its cause. */
    public void b(String message, Throwable thrown) {
        error(message, thrown);
    }
}

/*
 * Wraps a java.util.logging logger fetched by name and maps its levels onto it: trace to FINER,
 * debug to FINE, info to INFO, warn to WARNING, and both error and severe to SEVERE. All
 * formatting methods go through log, while logInfo and logWarning pass their text on unformatted.
 */
package com.zentaro.blpapi.impl;

import java.util.logging.Level;

/**
 * Logger of the implementation layer, handing on to {@code java.util.logging}. Messages are
 * {@code String.format} patterns; a {@link Throwable} given as the last argument is logged with
 * the message as its cause.
 */
public class Logger {
    private final java.util.logging.Logger delegate;

    public Logger(String name) {
        this.delegate = java.util.logging.Logger.getLogger(name);
    }

    public boolean isLoggable(Level level) {
        return delegate.isLoggable(level);
    }

    private void log(Level level, String format, Object... args) {
        // Checked first so that a disabled level never pays for String.format or the Throwable
        // lookup.
        if (!delegate.isLoggable(level)) {
            return;
        }
        // The Throwable is still handed to String.format as well, which ignores it when the
        // pattern doesn't reference it: warn("Send to %s failed", host, ex) logs "Send to h1
        // failed" with ex attached.
        Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        // With no arguments the pattern is logged as it stands, so a literal percent sign in a
        // plain message is never parsed.
        String text = args.length == 0 ? format : String.format(format, args);
        delegate.log(level, text, thrown);
    }

    public void trace(String format, Object... args) {
        log(Level.FINER, format, args);
    }

    public void debug(String format, Object... args) {
        log(Level.FINE, format, args);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        log(Level.WARNING, format, args);
    }

    public void error(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    public void severe(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    /**
     * The f-suffixed methods only forward to their plain counterparts.
     */
    public void tracef(String format, Object... args) {
        trace(format, args);
    }

    public void debugf(String format, Object... args) {
        debug(format, args);
    }

    public void infof(String format, Object... args) {
        info(format, args);
    }

    public void warnf(String format, Object... args) {
        warn(format, args);
    }

    public void errorf(String format, Object... args) {
        error(format, args);
    }

    public void logInfo(String message) {
        delegate.info(message);
    }

    public void logWarning(String message) {
        delegate.warning(message);
    }
}

/*
 * Keeps a list of appenders that only grows and runs each of them, in registration order, on every
 * prolog under one lock.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultPrologAppenderRegistry implements PrologAppenderRegistry {
    private final List<PrologAppender> appenders = new ArrayList<>();
    private final Object lock = new Object();

    @Override
    public void appendProlog(Message2 prolog, Connection connection) throws IOException {
        Preconditions.beforeLock(lock);
        synchronized (lock)
        {
            // An IOException from one appender skips the rest; an appender registered twice runs
            // twice.
            for (PrologAppender appender : appenders)
            {
                appender.appendProlog(prolog, connection);
            }
        }
    }

    @Override
    public void register(PrologAppender appender) {
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            appenders.add(appender);
        }
    }
}

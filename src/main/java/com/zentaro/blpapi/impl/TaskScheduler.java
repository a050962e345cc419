package com.zentaro.blpapi.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs tasks now or after a delay on one daemon thread. */
public class TaskScheduler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "TaskScheduler");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs {@code task} after {@code delayMillis}; the handle returned can be cancelled. */
    public Object schedule(Runnable task, long delayMillis) {
        return executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void cancel(Object handle) {
        ((Future<?>) handle).cancel(false);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

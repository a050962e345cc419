/*
 * Contract for running submitted tasks: submit hands over a Callable, and start begins dispatching
 * and reports success. run takes a dispatch mode and may throw InterruptedException, while
 * isRunning and getPendingCount report state.
 */
package com.zentaro.blpapi.impl;

import java.util.concurrent.Callable;

/**
 * Dispatch interface for submitted tasks.
 */
public interface Dispatcher {
    /**
     * Execution mode used for {@link Dispatcher#run}.
     */
    public enum DispatchMode {
        SYNC,
        ASYNC
    }

    /**
     * Submits a task for dispatching.
     */
    void submit(Callable<Void> task);

    /**
     * Returns true if the dispatcher is running.
     */
    boolean isRunning();

    /**
     * Starts dispatching. Returns whether it succeeded.
     */
    boolean start();

    /**
     * Runs the dispatcher in the given mode.
     */
    void run(DispatchMode mode) throws InterruptedException;

    int getPendingCount();
}

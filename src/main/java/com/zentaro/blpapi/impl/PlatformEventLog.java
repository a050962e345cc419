package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records what happened to each platform before the session starts and decides when the start can
 * be reported. {@link #isComplete()} is true once every initial platform has an outcome: connected
 * standalone; connected to a cluster that has settled its node list (onNodeAdded or onNodeRemoved)
 * and whose announced endpoints each have an outcome in turn; dropped as a duplicate of another
 * platform; or failed maxFailedAttempts times.
 */
public class PlatformEventLog {
    private enum Outcome {
        PENDING, STANDALONE, CLUSTER, DUPLICATE
    }

    private static class Entry {
        Outcome outcome = Outcome.PENDING;
        int failures;
        boolean nodesSettled;
        final List<ConnectionHandle> endpoints = new ArrayList<>();
    }

    private final List<ConnectionHandle> initialPlatforms;
    private final Map<ConnectionHandle, Entry> entries = new HashMap<>();
    private final int maxFailedAttempts;
    private final Logger logger;

    public PlatformEventLog(List<ConnectionHandle> platforms, int maxFailedAttempts, LoggerFactory loggerFactory) {
        this.initialPlatforms = new ArrayList<>(platforms);
        this.maxFailedAttempts = maxFailedAttempts;
        this.logger = loggerFactory.createLogger("PlatformEventLog");
    }

    private Entry entry(ConnectionHandle handle) {
        return entries.computeIfAbsent(handle, h -> new Entry());
    }

    public synchronized void onPlatformFailed(ConnectionHandle handle) {
        Entry entry = entry(handle);
        if (entry.outcome != Outcome.DUPLICATE) {
            entry.outcome = Outcome.PENDING;
        }
        entry.failures++;
        logger.debugf("Platform %1$s failed %2$s time(s)", handle, entry.failures);
    }

    public synchronized void onDuplicatePlatform(ConnectionHandle handle, ConnectionHandle duplicateOf) {
        entry(handle).outcome = Outcome.DUPLICATE;
        logger.debugf("Platform %1$s duplicates %2$s", handle, duplicateOf);
    }

    public synchronized void onClusterConnected(ConnectionHandle handle) {
        entry(handle).outcome = Outcome.CLUSTER;
    }

    public synchronized void onStandaloneConnected(ConnectionHandle handle) {
        entry(handle).outcome = Outcome.STANDALONE;
    }

    /** The cluster behind {@code parent} announced the endpoint {@code handle}. */
    public synchronized void onEndpointAdded(ConnectionHandle parent, ConnectionHandle handle) {
        List<ConnectionHandle> endpoints = entry(parent).endpoints;
        if (!endpoints.contains(handle) && !handle.equals(parent)) {
            endpoints.add(handle);
        }
        entry(handle);
    }

    /** The cluster node behind {@code handle} sent its node list. */
    public synchronized void onNodeAdded(ConnectionHandle handle) {
        entry(handle).nodesSettled = true;
    }

    /** The cluster node behind {@code handle} will send no node list. */
    public synchronized void onNodeRemoved(ConnectionHandle handle) {
        entry(handle).nodesSettled = true;
    }

    public synchronized boolean isComplete() {
        for (ConnectionHandle handle : initialPlatforms) {
            if (!isResolved(handle, new HashSet<>())) {
                return false;
            }
        }
        return true;
    }

    private boolean isResolved(ConnectionHandle handle, Set<ConnectionHandle> visiting) {
        if (!visiting.add(handle)) {
            return true;
        }
        Entry entry = entry(handle);
        switch (entry.outcome) {
            case STANDALONE:
            case DUPLICATE:
                return true;
            case CLUSTER:
                if (!entry.nodesSettled) {
                    return false;
                }
                for (ConnectionHandle endpoint : entry.endpoints) {
                    if (!isResolved(endpoint, visiting)) {
                        return false;
                    }
                }
                return true;
            default:
                return entry.failures >= maxFailedAttempts;
        }
    }
}

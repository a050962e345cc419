/*
 * Checks when a PlatformEventLog tracking two handles, with a failure limit of 2, treats every
 * platform as having an outcome. An outcome is a standalone connection, a duplicate, failures that
 * reach the limit, or a cluster whose node list has settled and whose announced endpoints have
 * each finished.
 */
package com.zentaro.blpapi.impl;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PlatformEventLogTest {
    private final ConnectionHandle first = new ConnectionHandle(1, 1);
    private final ConnectionHandle second = new ConnectionHandle(2, 1);
    /**
     * The 2 is the number of failures at which failing becomes a platform's outcome, as the first
     * test shows.
     */
    private final PlatformEventLog log = new PlatformEventLog(List.of(first, second), 2, new LoggerFactory());

    @Test
    void aFailingPlatformCountsOnlyOnceItReachesTheLimit() {
        log.onStandaloneConnected(first);
        log.onPlatformFailed(second);
        assertFalse(log.isComplete());
        // The second failure reaches the limit of 2, so second now has its outcome.
        log.onPlatformFailed(second);
        assertTrue(log.isComplete());
    }

    @Test
    void aDuplicateIsAnOutcome() {
        log.onStandaloneConnected(first);
        log.onDuplicatePlatform(second, first);
        assertTrue(log.isComplete());
    }

    @Test
    void aClusterWaitsForItsNodeListAndEachAnnouncedEndpoint() {
        ConnectionHandle endpoint = new ConnectionHandle(3, 1);
        log.onDuplicatePlatform(second, first);
        log.onClusterConnected(first);
        assertFalse(log.isComplete(), "node list not settled yet");
        log.onEndpointAdded(first, endpoint);
        log.onNodeAdded(first);
        assertFalse(log.isComplete(), "endpoint still pending");
        // One failure is below the limit, so the endpoint stays pending; only its connecting
        // completes the log.
        log.onPlatformFailed(endpoint);
        assertFalse(log.isComplete());
        log.onStandaloneConnected(endpoint);
        assertTrue(log.isComplete());
    }
}

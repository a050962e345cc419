/*
 * Drives PlatformController against a PlatformStandIn in which alpha and gamma report the pop-east
 * router id and beta refuses connections, and checks when SESSION_STARTED reaches the handler. The
 * two callbacks given to start push events and connection states into blocking queues. The test
 * polls those queues with timeouts rather than expecting anything on return from start. The first
 * test also follows stop through CONNECTION_DOWN and CONNECTION_TERMINATED and the loss of the
 * pop-east mapping. firstEvent reuses the same setup to check the start outcome under other
 * reconnect and attempt settings.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.stubs.PlatformStandIn;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class PlatformControllerTest {
    private static final LoggerFactory LOGGERS = new LoggerFactory();

    @Test
    void startsOnceOnePlatformConnectsAndTheRefusedOneRunsOutOfAttempts() throws Exception {
        PlatformStandIn platform = platforms("alpha", "beta");
        ExecutorService dispatcher = Executors.newSingleThreadExecutor();
        BlockingQueue<SessionEvent> events = new LinkedBlockingQueue<>();
        BlockingQueue<ConnectionState> states = new LinkedBlockingQueue<>();
        // true sits in the slot that firstEvent fills from its reconnect parameter, and 3 in the
        // slot filled from maxFailedAttempts. So beta must use up three refused attempts before
        // the session counts as started.
        PlatformController controller = new PlatformController(platform, new TaskScheduler(), dispatcher,
                new SubscriptionRouter(), new RoutingTable(), 0, 1000, 10, true, new ServiceDefinition(), 3, LOGGERS);

        // start returns 0 at once; the started event arrives later through the events callback.
        assertEquals(0, controller.start(events::add, (conn, state) -> states.add(state)));

        SessionEvent event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event.isSessionStarted());
        // alpha is the first platform created and the one that connects, so it becomes the primary
        // and is mapped to the pop-east router id set in platforms.
        Connection alpha = platform.getConnection(platform.getPlatforms().get(0));
        assertEquals(alpha, platform.getPrimary());
        assertEquals(alpha, controller.getConnectionForPop(new PointOfPresenceId("pop-east")));
        // The first state handed to the state callback is CONNECTION_UP, for the connected alpha.
        assertEquals(ConnectionState.CONNECTION_UP, states.poll(1, TimeUnit.SECONDS));

        controller.stop();
        // stop reports CONNECTION_DOWN before CONNECTION_TERMINATED, and afterwards pop-east maps
        // to no connection.
        assertEquals(ConnectionState.CONNECTION_DOWN, states.poll(5, TimeUnit.SECONDS));
        assertEquals(ConnectionState.CONNECTION_TERMINATED, states.poll(5, TimeUnit.SECONDS));
        assertNull(controller.getConnectionForPop(new PointOfPresenceId("pop-east")));
        // A 100 ms poll that returns null shows that stop queued no further session event, so
        // SESSION_STARTED was delivered once.
        assertNull(events.poll(100, TimeUnit.MILLISECONDS), "SESSION_STARTED reaches the handler once");
        dispatcher.shutdown();
    }

    @Test
    void startsOnceTheOtherPlatformsHaveTheirFinalOutcome() throws Exception {
        // With reconnect off and a limit of two attempts, beta's single refusal already counts as
        // its final outcome, so the session still starts.
        assertTrue(firstEvent(false, 2, "alpha", "beta").isSessionStarted(), "reconnect off: one refusal is final");
        // gamma shares pop-east with alpha and is dropped as a duplicate; the session still
        // starts, so the dropped platform is not left pending.
        assertTrue(firstEvent(true, 3, "alpha", "gamma", "beta").isSessionStarted(), "a dropped duplicate stays dropped");
    }

    /**
     * Waits up to two seconds for the first session event. It stops the controller and shuts the
     * dispatcher down before asserting, so a missing event still releases both.
     */
    private static SessionEvent firstEvent(boolean reconnect, int maxFailedAttempts, String... hosts) throws Exception {
        PlatformStandIn platform = platforms(hosts);
        ExecutorService dispatcher = Executors.newSingleThreadExecutor();
        BlockingQueue<SessionEvent> events = new LinkedBlockingQueue<>();
        PlatformController controller = new PlatformController(platform, new TaskScheduler(), dispatcher,
                new SubscriptionRouter(), new RoutingTable(), 0, 1000, 10, reconnect, new ServiceDefinition(),
                maxFailedAttempts, LOGGERS);
        controller.start(events::add, (conn, state) -> { });
        SessionEvent event = events.poll(2, TimeUnit.SECONDS);
        controller.stop();
        dispatcher.shutdown();
        assertNotNull(event, "no session event");
        return event;
    }

    /** alpha and gamma share one point of presence; beta is refused. */
    private static PlatformStandIn platforms(String... hosts) {
        // The attributes for alpha and gamma and the refusal of beta are set whether or not hosts
        // names them. Only the names in hosts become platforms, in the given order, each on port
        // 8194.
        PlatformStandIn platform = new PlatformStandIn();
        platform.serverAttributes("alpha").addAttribute("ROUTER_ID", "pop-east");
        platform.serverAttributes("gamma").addAttribute("ROUTER_ID", "pop-east");
        platform.refuse("beta");
        for (String host : hosts) {
            platform.createPlatform(new PlatformRequest.PlatformRequestBuilder()
                    .setPlatformConfig(new PlatformConfig(host, 8194, Map.of())));
        }
        return platform;
    }
}

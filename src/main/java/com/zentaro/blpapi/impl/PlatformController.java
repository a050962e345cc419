/*
 * Manages connections to a set of platform endpoints taken from the connector. start() launches
 * every platform. Connector callbacks pass through onPlatformEvent to onClusterInfo,
 * onPlatformFailed or onPlatformTerminated, which retry, choose a primary connection and keep
 * subscription routes keyed by point-of-presence id. Before the session starts, outcomes are
 * recorded in a PlatformEventLog, and maybeStartSession dispatches SESSION_STARTED once that log
 * reports completion. terminate sends the final notification when platforms are exhausted, or are
 * all idle after stop(). One lock guards per-platform state, the platform lists and the listener
 * and handler fields; it is released before session listeners and event handlers are called.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Pair;
import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single instance tracks each platform returned by connector.getPlatforms() and any platform
 * added later by updateEndpoints.
 */
public class PlatformController implements SessionController {
    /**
     * A platform stays IDLE until connector.startPlatform returns 0, is STARTED while connecting,
     * and is CONNECTED once onClusterInfo accepts it; the failure and termination handlers return
     * it to IDLE.
     */
    private enum PlatformState{
        IDLE,
        STARTED,
        CONNECTED
    }

    /**
     * Mutable record for one platform, read and written under the controller's lock, except
     * failureCount, which is atomic and is also changed outside it.
     */
    private static class PlatformEntry{

        private final ConnectionHandle platformId;
        private PlatformState state;
        private Connection connection;  // valid when state is STARTED or CONNECTED
        private Object pendingTask;     // valid when a platform start is delayed
        /**
         * Failures counted against maxFailedAttempts; when reconnect is enabled, all counts are
         * reset to zero on session start and on each connection after start.
         */
        private final AtomicInteger failureCount;
        /**
         * Comes from cluster info or endpoint config; used to detect two platforms reaching the
         * same point of presence and to key their routes.
         */
        private PointOfPresenceId pointOfPresenceId;
        /**
         * Set to false when the platform is dropped as a duplicate, has a mismatched id or is a
         * removed endpoint; startPlatform refuses disabled entries until findOrCreatePlatform
         * enables them again.
         */
        private boolean enabled;

        public PlatformEntry(ConnectionHandle platformId){
            this.platformId = platformId;
            this.state = PlatformState.IDLE;
            this.connection = null;
            this.pendingTask = null;
            this.failureCount = new AtomicInteger();
            this.pointOfPresenceId = null;
            this.enabled = true;
        }
    }

    private PlatformConnector connector;
    private List<PlatformEntry> platforms;
    /**
     * Platforms in CONNECTED state, in the order they connected; the first entry is promoted to
     * primary when the current primary terminates.
     */
    private List<PlatformEntry> connectedPlatforms;
    /**
     * Platform whose connection was last given to connector.setPrimary; null before the first
     * connection and after the primary terminates with no replacement.
     */
    private PlatformEntry primaryPlatform;
    /**
     * Flips to true only after SESSION_STARTED reaches dispatchSessionEvent, and is never reset;
     * many handlers use it to decide whether to feed platformEventLog.
     */
    private AtomicBoolean started;
    /**
     * True until start() succeeds and again after stop(); guarded by lock and copied into locals
     * before the code acts outside it.
     */
    private boolean stopped = true;
    /**
     * Set once every platform is exhausted; it stops onPlatformTerminated from restarting
     * platforms after the session has started.
     */
    private boolean gaveUp;

    private final TaskScheduler scheduler;
    private final int connectTimeout;
    private final long retryDelay;
    private final int maxFailedAttempts;
    private final boolean reconnectEnabled;
    private final ExecutorService eventDispatcher;
    private EventHandler eventHandler;
    private SessionListener sessionListener;
    private Logger logger;
    private final SubscriptionRouter subscriptionRouter;
    private final RoutingTable routingTable;
    private final ServiceDefinition serviceDefinition;
    private final PlatformEventLog platformEventLog;
    private final int minClusterVersion;

    private final Object lock = new Object();

    public PlatformController(PlatformConnector connector,
                              TaskScheduler scheduler,
                              ExecutorService eventDispatcher,
                              SubscriptionRouter subscriptionRouter,
                              RoutingTable routingTable,
                              int minClusterVersion,
                              int connectTimeout,
                              long retryDelay,
                              boolean reconnectEnabled,
                              ServiceDefinition serviceDefinition,
                              int maxFailedAttempts,
                              LoggerFactory loggerFactory){

        assert eventDispatcher != null : "eventDispatcher must not be null";
        Preconditions.checkNotNull(loggerFactory, "loggerCreator");
        this.logger = loggerFactory.createLogger("PlatformController");
        this.connector = connector;
        this.scheduler = scheduler;
        this.connectTimeout = connectTimeout;
        this.retryDelay = retryDelay;
        this.maxFailedAttempts = maxFailedAttempts;
        this.reconnectEnabled = reconnectEnabled;
        started = new AtomicBoolean(false);
        gaveUp = false;

        connectedPlatforms = new ArrayList<PlatformEntry>();

        this.eventDispatcher = eventDispatcher;
        // Each initial platform becomes an IDLE, enabled entry, and the same list seeds
        // platformEventLog, so the start-up decision covers each of them.
        List<ConnectionHandle> platformIds = connector.getPlatforms();

        platforms = new ArrayList<PlatformEntry>();
        for (int i = 0; i < platformIds.size(); ++i){
            addPlatform(platformIds.get(i));
        }

        primaryPlatform = null;

        this.subscriptionRouter = subscriptionRouter;
        this.routingTable = routingTable;
        this.serviceDefinition = serviceDefinition;

        platformEventLog = new PlatformEventLog(platformIds, reconnectEnabled ? maxFailedAttempts : 1, loggerFactory);

        this.minClusterVersion = minClusterVersion;
    }

    @Override
    public int start(EventHandler eventHandler, SessionListener sessionListener){
        Preconditions.checkLockNotHeld(lock);
        synchronized(lock) {
            this.sessionListener = sessionListener;
            int rc = connector.startPlatforms();

            if (rc != 0) {
                return rc;
            }

            stopped = false;

            this.eventHandler = eventHandler;
        }

        // Runs after the lock is released, because startPlatform takes the lock itself and may
        // call the failure handlers.
        startAllPlatforms();
        return 0;
    }

    /**
     * Cancels delayed starts and sets stopped, so later starts and reschedules are rejected.
     * Termination is sent here only when every platform is already IDLE; otherwise the last
     * platform to fail or terminate sends it through allPlatformsIdle. A second call returns at
     * once.
     */
    public void stop(){
        Preconditions.checkLockNotHeld(lock);

        // cancel pending nodes' reconnections
        boolean terminate = false;

        synchronized(lock) {
            if (stopped) {
                return;
            }
            stopped = true;

            terminate = true;
            for (PlatformEntry n : platforms) {
                if (n.pendingTask != null) {
                    scheduler.cancel(n.pendingTask);
                }
                if (n.state != PlatformState.IDLE) {
                    terminate = false;
                }
            }
        }

        if(terminate) {
            terminate(new SessionEvent(SessionEventType.SESSION_TERMINATED));
        }

        connector.stopPlatforms();
        logger.trace("Platform controller stopped");
    }

    /**
     * The listener and stopped are read together under the lock, and the listener is notified
     * outside it.
     */
    private void onConnectionUp(Connection ctx){
        Preconditions.checkLockNotHeld(lock);
        SessionListener sessionListener = null;
        boolean stopped = false;
        synchronized(lock) {
            sessionListener = this.sessionListener;
            stopped = this.stopped;
        }
        if (sessionListener != null) {
            sessionListener.onConnectionStateChanged(ctx, ConnectionState.CONNECTION_UP);
        }
        logConnectivity(stopped, true);
    }

    private void onConnectionDown(Connection ctx){
        Preconditions.checkLockNotHeld(lock);
        SessionListener sessionListener = null;
        boolean stopped = false;
        synchronized(lock) {
            sessionListener = this.sessionListener;
            stopped = this.stopped;
        }
        if(sessionListener != null) {
            sessionListener.onConnectionStateChanged(ctx, ConnectionState.CONNECTION_DOWN);
        }
        logConnectivity(stopped, false);
    }


    /**
     * Reads connector counts, where first is connected and second is total. After start, an up
     * event with 1 of 3 connected logs restored; a down event with 0 connected logs lost; any
     * other case, such as up with 2 of 3, is only traced.
     */
    private void logConnectivity(boolean stopped, boolean connected) {
        if (stopped) {
            return;
        }

        Pair<Integer, Integer> cnt = connector.getConnectionCounts();
        if (started.get() && connected && cnt.first == 1) {
            logger.warn("Connectivity restored.");
        }
        else if(!connected && cnt.first == 0){
            logger.warn("Connectivity lost, no connected endpoints.");
        }
        else{
            logger.tracef("%1$s connections out of %2$s are connected",
                    cnt.first,
                    cnt.second);
        }
    }

    /**
     * Called after each pre-start event is recorded. Once the log is complete, SESSION_STARTED is
     * submitted to the dispatcher; repeat submissions are dropped in dispatchSessionEvent once
     * started is true.
     */
    private void maybeStartSession(){
        if(!started.get() && platformEventLog.isComplete()){
            logger.info("Session started");
            this.eventDispatcher.submit(() -> {
                dispatchSessionEvent(SessionEvent.SESSION_STARTED);
                return null;
            });
        }
    }

    /**
     * The listener is cleared under the lock, so only the caller that finds it non-null sends
     * CONNECTION_TERMINATED. The session event itself is dispatched only if the session never
     * started.
     */
    private void terminate(SessionEvent event){
        Preconditions.checkLockNotHeld(lock);
        SessionListener sessionListener = null;

        synchronized(lock) {
            sessionListener = this.sessionListener;
            this.sessionListener = null;
        }
        if(sessionListener != null) {
            sessionListener.onConnectionStateChanged(Connection.none(), ConnectionState.CONNECTION_TERMINATED);
        }
        if(!started.get()) {
            this.eventDispatcher.submit(() -> {
                dispatchSessionEvent(event);
                return null;
            });
        }
    }

    /**
     * Runs on eventDispatcher. SESSION_STARTED is discarded if the session already started or no
     * platform is connected. The handler is called outside the lock and then cleared, so later
     * dispatches find it null.
     */
    private void dispatchSessionEvent(SessionEvent event) {
        Preconditions.checkLockNotHeld(lock);
        EventHandler handler = null;
        synchronized (lock) {
            if(event.isSessionStarted() && (started.get() || connectedPlatforms.isEmpty())){
                return;
            }
            handler = this.eventHandler;
        }
        if (handler != null) {
            handler.onSessionEvent(event);
        }

        synchronized (lock) {
            this.eventHandler = null;
            if(!event.isSessionStarted()){
                return;
            }

            // Only SESSION_STARTED sets started; failure counts are reset afterwards unless stop()
            // has come in meanwhile.
            started.compareAndSet(false, true);
            if(stopped){
                return;
            }
            resetFailureCounts();
        }
    }

    /**
     * Returns -1 without calling the connector when the platform is not IDLE, has a delayed start
     * pending, is disabled, or the controller is stopped; otherwise it returns the connector's
     * code. delayed is true only from the scheduled task, which clears its own pendingTask so the
     * pending check passes. A nonzero connector code sends the platform through onPlatformFailed.
     */
    private int startPlatform(PlatformEntry platform, boolean delayed){
        Preconditions.checkLockNotHeld(lock);
        PlatformEvents.PlatformEventCallback platformEventCb = null;
        int rc = -1;

        synchronized (lock) {
            if(delayed){
                assert platform.pendingTask != null;
                platform.pendingTask = null;
            }

            if (platform.state != PlatformState.IDLE) {
                return -1;
            }

            // a delayed start is still pending for this platform
            if (null != platform.pendingTask) {
                return -1;
            }

            if (!platform.enabled) {
                return -1;
            }

            if(stopped){
                logger.trace("Calling startPlatform after stop() ... rejecting");
                return -1;
            }

            logger.tracef("Starting Platform %1$s", platform.platformId);
            // The callback captures this entry, so each later connector event for the platform
            // reaches onPlatformEvent with it.
            platformEventCb = (eventType, event) -> onPlatformEvent(eventType, event, platform);
            rc = connector.startPlatform(platform.platformId, platformEventCb, connectTimeout);

            if (0 == rc) {
                platform.state = PlatformState.STARTED;
                // The connection is stored only on success; onPlatformEvent relies on it being set
                // whenever the state is not IDLE.
                platform.connection = connector.getConnection(platform.platformId);
                logger.debugf("Successfully started platform '%1$s'", platform.connection);
            }
        }

        if(rc != 0){
            logger.tracef("Failed to start platform id: %1$s Error Code: %2$s", platform.platformId, rc);
            onPlatformFailed(platform, new SessionEvent(SessionEventType.SESSION_IO_ERROR));
        }

        return rc;
    }

    /**
     * With a zero delay, the platform starts at once on the caller's thread. Otherwise the task
     * handle goes into pendingTask, where stop() can cancel it and startPlatform rejects other
     * starts until the task runs.
     */
    private void scheduleStart(PlatformEntry platform, long delay){
        Preconditions.checkLockNotHeld(lock);
        if (0 == delay) {
            startPlatform(platform, false);
            return;
        } else {
            logger.tracef("Delay Start: %1$s Platform %2$s", delay, platform.platformId);
        }

        Runnable task  = () ->{
            startPlatform(platform, true);
        };

        synchronized (lock) {
            // reject the reconnect task if stop has been called
            if (stopped) {
                return;
            }

            platform.pendingTask = scheduler.schedule(task, delay);
        }
        return;
    }

    /**
     * Needs no checks of its own: startPlatform skips platforms that are not IDLE, are pending,
     * are disabled, or arrive after stop.
     */
    private void startAllPlatforms(){
        List<PlatformEntry> all;
        synchronized (lock) {
            all = new ArrayList<PlatformEntry>(platforms);
        }
        for(PlatformEntry p : all){
            startPlatform(p, false);
        }
    }

    /**
     * True only when every platform has failed at least once and, with reconnect on, each has
     * reached maxFailedAttempts. Example with max 3 and reconnect on: counts {3,2} give false and
     * {3,3} give true. With reconnect off, {1,1} gives true. An empty list gives true.
     */
    private boolean allPlatformsExhausted() {
        Preconditions.checkLockNotHeld(lock);
        synchronized(lock) {
            for (PlatformEntry platform : platforms) {
                int f = platform.failureCount.get();
                if(f == 0){
                    return false;
                }
                if (reconnectEnabled) {
                    if(f < maxFailedAttempts){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Used after stop() to decide whether the last outstanding platform has settled, so
     * termination can be sent.
     */
    private boolean allPlatformsIdle(){
        Preconditions.checkLockNotHeld(lock);
        synchronized(lock){
            for (PlatformEntry platform : platforms) {
                if (platform.state != PlatformState.IDLE) {
                    // let them timeout or fail
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Caller must hold the lock. With reconnect off the counts are kept, because
     * allPlatformsExhausted then reads them as final failures.
     */
    private void resetFailureCounts(){
        Preconditions.checkLockHeld(lock);
        if (!reconnectEnabled){
            return;
        }
        for(PlatformEntry p : platforms){
            p.failureCount.set(0);
        }
    }

    //returns true if the session is started and some platform is currently connected
    private boolean hasConnectedPlatforms(){
         return started.get() && connectedPlatforms.size() > 0;   
    }

    private boolean isUnlimitedRetries(){
        // A maxFailedAttempts of Integer.MAX_VALUE means unlimited retries.
        return maxFailedAttempts == Integer.MAX_VALUE;
    }

    /**
     * Failures always count when reconnect is off. With reconnect on, they count only while no
     * platform is connected after start and retries are limited, so one endpoint's outage does not
     * use up attempts while another carries the session.
     */
    private boolean shouldCountFailures(){
        return !reconnectEnabled || (!hasConnectedPlatforms() && !isUnlimitedRetries());
    }

    /**
     * Example with reconnect on, max 3, session not started: a count of 2 after the increment
     * retries, and a count of 3 does not. Once any platform is connected after start, every
     * platform retries regardless of its count.
     */
    private boolean canRetry(PlatformEntry platform){
        if (!reconnectEnabled){
            return false;
        }
        return hasConnectedPlatforms() || isUnlimitedRetries() || platform.failureCount.get() < maxFailedAttempts;
    }

    /**
     * Handles a failed start or EVENT_FAILED. It returns the platform to IDLE, then either
     * finishes shutdown after stop(), or records the failure and retries after retryDelay; when
     * every platform is exhausted, it sets gaveUp and terminates with the failing event.
     */
    private void onPlatformFailed(PlatformEntry platform, SessionEvent event){
        Preconditions.checkLockNotHeld(lock);

        boolean stopped = false;
        synchronized(lock){
            platform.state = PlatformState.IDLE;
            platform.connection = null;
            stopped = this.stopped;
        }

        // After stop() no retry is made; only the platform that leaves every entry idle sends
        // termination.
        if(stopped){
            if(allPlatformsIdle()){
                terminate(new SessionEvent(SessionEventType.SESSION_TERMINATED));
            }
            return;
        }

        // Before start, each failure is logged, so the start decision can complete even when some
        // endpoints never connect.
        if(!started.get()) {
            platformEventLog.onPlatformFailed(platform.platformId);
            maybeStartSession();
        }

        boolean canRetry = false;
        assert(platform != primaryPlatform);

        synchronized(lock) {
            if(shouldCountFailures()) {
                platform.failureCount.incrementAndGet();
            }
            canRetry = canRetry(platform);
        }

        if (canRetry && platform.enabled) {
            scheduleStart(platform, retryDelay);
        }
        else {
            logger.warnf("Platform: %1$s failed %2$s consecutive failed attempts, stopped trying to reconnect",
                                  platform.platformId,
                                  platform.failureCount);

            if (allPlatformsExhausted()) {
                gaveUp = true;
                terminate(event);
            }
        }
    }

    /**
     * Connector callback for one platform. Events arriving after the entry is back in IDLE are
     * ignored. The connection is copied under the lock because the handlers below clear it.
     */
    private void onPlatformEvent(PlatformEvents.PlatformEventType eventType, SessionEvent event, PlatformEntry platform){
        Preconditions.checkLockNotHeld(lock);
        Connection connection = null;
        synchronized(lock) {
            if(platform.state == PlatformState.IDLE){
                assert platform.connection == null;
                return;
            }
            assert platform.connection != null;
            connection = platform.connection;
        }

        logger.debugf("Connection: %1$s received event: %2$s with reason %3$s",
                                connection,
                                eventType,
                                event);

        switch(eventType){
            case EVENT_CONNECTED:
                onClusterInfo(connection, platform);
                break;
            case EVENT_FAILED:
                onPlatformFailed(platform, event);
                break;
            case EVENT_TERMINATED:
                onPlatformTerminated(platform, connection);
                break;
            default:
                assert(false);
        }
    }

    /**
     * Removes the platform from the connected list and from primary, drops its route if enabled,
     * sends connection-down if it had reached CONNECTED, and promotes the first remaining
     * connected platform. Before start the termination is treated as a failure; after start it
     * restarts at once when reconnect is on and the controller has not given up; otherwise it may
     * terminate the session.
     */
    private void onPlatformTerminated(PlatformEntry platform, Connection connection){
        Preconditions.checkLockNotHeld(lock);
        boolean wasConnected = false;
        boolean stopped = false;
        PointOfPresenceId id = null;
        synchronized(lock){
            if(platform == primaryPlatform){
                primaryPlatform = null;
            }

            connectedPlatforms.remove(platform);

            wasConnected = (platform.state == PlatformState.CONNECTED);

            platform.state = PlatformState.IDLE;
            platform.connection = null;

            if(platform.enabled){
                id = platform.pointOfPresenceId;
            }

            // Platforms below minClusterVersion forget their id, so the mismatch check in
            // onClusterInfo does not apply to their next connection.
            if(platform.platformId.getVersion() < minClusterVersion){
                platform.pointOfPresenceId = null;
            }
            stopped = this.stopped;
        }

        // Routing is changed outside the lock, using the id captured while the lock was held.
        if(null != id){
            removeRoute(id, connection);
        }

        if (wasConnected){
            onConnectionDown(connection);
        }

        if(!stopped){
            Connection newPrimary = null;
            synchronized(lock) {
                if (primaryPlatform == null && connectedPlatforms.size() > 0) {
                    primaryPlatform = connectedPlatforms.get(0);
                    newPrimary = primaryPlatform.connection;
                }
            }
            if (newPrimary != null) {
                logger.infof("Setting primary to %1$s", newPrimary);
                connector.setPrimary(newPrimary);
            }
        }

        // Before start, a termination goes through onPlatformFailed, so it is logged, counted and
        // retried like any failure.
        if(!started.get()){
           onPlatformFailed(platform, new SessionEvent(SessionEventType.SESSION_TERMINATED));
           return;
        }

        if(!stopped && reconnectEnabled && !gaveUp){
            startPlatform(platform, false);
            return;
        }

        // With reconnect off, a termination uses up an attempt, which lets allPlatformsExhausted
        // become true.
        if(!reconnectEnabled){
            platform.failureCount.incrementAndGet();
        }

        if((stopped && allPlatformsIdle()) || allPlatformsExhausted()){
            terminate(new SessionEvent(SessionEventType.SESSION_TERMINATED));
        }
    }

    /**
     * Handles EVENT_CONNECTED. The connection is rejected if the platform is disabled, if another
     * enabled platform owns the same point-of-presence id, or if the id differs from the
     * configured one. Otherwise the id is recorded and routed, the platform becomes CONNECTED,
     * connection-up is sent and it becomes primary if none is set. Before start it feeds
     * platformEventLog; after start with reconnect it resets counts and restarts idle platforms.
     */
    private void onClusterInfo(Connection connection, PlatformEntry platform){
        Preconditions.checkLockNotHeld(lock);
        ClusterInfo ci = connector.getClusterInfo(connection);

        PointOfPresenceId id = ci.getPointOfPresenceId();
        if(id != null) {
            logger.tracef("Cluster instance id: %1$s", id);
            synchronized(lock) {

                ConnectionHandle dupPlatform = findOtherPlatformForPop(id, platform);
                if(!platform.enabled || dupPlatform != null){
                    //a duplicate platform connection
                    if(dupPlatform != null) {
                        //a different platform connection is already registered for this point of presence
                        logger.warnf("Dropping connection to platform %1$s  with the same point of presence id (%2$s) as platform %3$s", platform.platformId, id, dupPlatform);

                        if(!started.get()){
                            platformEventLog.onDuplicatePlatform(platform.platformId, dupPlatform);
                            maybeStartSession();
                        }
                    }
                    // Disabling the entry keeps startPlatform from reconnecting it until
                    // updateEndpoints enables it again.
                    platform.enabled = false;
                    connector.stopPlatform(platform.platformId);
                    return;
                }

                if (platform.pointOfPresenceId != null && !platform.pointOfPresenceId.equals(id)) {
                    logger.errorf("Point of presence id (%1$s) does not match the id (%2$s) "
                                          + "specified by the cluster service for endpoint [%3$s]. "
                                          + "Terminating the connection.",
                                            id,
                                            platform.pointOfPresenceId,
                                            connector.getContextConfig(connection));

                    platform.enabled = false;
                    connector.stopPlatform(platform.platformId);
                    return;
                }

                platform.pointOfPresenceId = id;

                if(platform.enabled) {
                    addRoute(id, connection);
                }
            }
        }

        if(!started.get()){
            logger.trace("First successful connection");
        }

        synchronized(lock){
            platform.state = PlatformState.CONNECTED;
            connectedPlatforms.add(platform);
        }

        onConnectionUp(connection);

        // Primary is claimed under the lock, so two concurrent connections cannot both take it;
        // setPrimary is called with the lock held.
        synchronized(lock) {
            if (this.primaryPlatform == null) {
                this.primaryPlatform = platform;
                logger.infof("Setting primary to %1$s", connection);
                connector.setPrimary(connection);
            }
        }

        if(!started.get()){
            if(id != null){
                platformEventLog.onClusterConnected(platform.platformId);
                // When getFlag returns null for e_CLUSTER_INFO_SUPPORTED, the platform is also
                // reported through onNodeRemoved after its cluster connection is logged.
                Object clusterInfoSupported = ci.getFlag(ClusterInfo.ClusterInfoFlag.e_CLUSTER_INFO_SUPPORTED);
                if(clusterInfoSupported == null){
                    platformEventLog.onNodeRemoved(platform.platformId);
                }
            }
            else{
                platformEventLog.onStandaloneConnected(platform.platformId);
            }
            maybeStartSession();
        }

        // A connection after start clears every failure count and restarts idle, enabled
        // platforms, including ones that had run out of attempts.
        if(started.get() && reconnectEnabled){
            synchronized(lock){
                resetFailureCounts();
            }
            startAllPlatforms();
        }
    }

    /**
     * Matches or creates an entry for each endpoint reported on ctx while holding the lock, then
     * starts those that need it after releasing it, because startPlatform takes the lock itself.
     */
    public void updateEndpoints(Connection ctx, List<EndpointConfig> endpoints, boolean logEvent){
        Preconditions.checkLockNotHeld(lock);

        List<PlatformEntry> toStart = new ArrayList<PlatformEntry>();

        synchronized(lock) {
            for (EndpointConfig epc : endpoints) {
                PlatformEntry p = findOrCreatePlatform(ctx, epc, logEvent);
                if(p != null) {
                    toStart.add(p);
                }
            }
        }

        for(PlatformEntry p : toStart) {
            startPlatform(p, false);
        }
    }

    //Must be called while holding main lock
    private PlatformEntry findOrCreatePlatform(Connection ctx, EndpointConfig epc, boolean logEvent){
        Preconditions.checkLockHeld(lock);

        boolean startStoppedEndpoint = false;

        PlatformEntry platform = null;

        PointOfPresenceId id = new PointOfPresenceId(epc.popId);

        boolean found = false;
        for (PlatformEntry p : platforms) {
            if(id.equals(p.pointOfPresenceId)) {
                found = true;
                if(p.state == PlatformState.IDLE) {
                    startStoppedEndpoint = true;
                }
                else if(p.state == PlatformState.CONNECTED && !p.enabled){
                    assert p.pointOfPresenceId != null;
                    addRoute(p.pointOfPresenceId, p.connection);
                }
                p.enabled = true;
                platform = p;
                break;
            }
        }

        if(found){
            Preconditions.checkNotNull(platform, "The platform already exists");
            PlatformConfig prevConfig = connector.getPlatformConfig(platform.platformId);

            PlatformConfig platformConfig = new PlatformConfig(
                    epc.host,
                    epc.port,
                    prevConfig.options);

            connector.setPlatformConfig(platform.platformId, platformConfig);
        }
        else{
            PlatformRequest.PlatformRequestBuilder builder = new PlatformRequest.PlatformRequestBuilder();
            PlatformConfig connectionConfig = connector.getContextConfig(ctx);

            PlatformConfig platformConfig = new PlatformConfig(
            epc.host,
            epc.port,
            connectionConfig == null ? null :  connectionConfig.options);

            builder.setPlatformConfig(platformConfig);
            builder.setServiceDefinition(serviceDefinition);
            ConnectionHandle connectionHandle = connector.createPlatform(builder);
            platform = addPlatform(connectionHandle);
            platform.enabled = true;
            platform.pointOfPresenceId = id;
            startStoppedEndpoint = true;
        }

        // Before start, each endpoint is recorded in platformEventLog against the handle of the
        // connection that reported it.
        if(logEvent && platform != null && !started.get()) {
            platformEventLog.onEndpointAdded(ctx.getHandle(), platform.platformId);
        }

        return startStoppedEndpoint ? platform : null;
    }

    /**
     * Disables each matching platform and removes its route if it is connected; this method does
     * not stop the connection itself.
     */
    public void removeEndpoints(List<EndpointConfig> endpoints){
        Preconditions.checkLockNotHeld(lock);
        synchronized(lock){
            for(EndpointConfig epc : endpoints){
                removeEndpoint(epc);
            }
        }
    }

    /**
     * Every platform carrying the id is disabled, not just the first one found.
     */
    private void removeEndpoint(EndpointConfig epc){
        Preconditions.checkLockHeld(lock);
        PointOfPresenceId id = new PointOfPresenceId(epc.popId);
        for(PlatformEntry p : platforms){
            if(id.equals(p.pointOfPresenceId)){
                p.enabled = false;
                if(p.state == PlatformState.CONNECTED) {
                    removeRoute(id, p.connection);
                }
            }
        }
    }

    public SubscriptionRouter getSubscriptionRouter() {
        return subscriptionRouter;
    }

    public RoutingTable getRoutingTable() {
        return this.routingTable;
    }

    public Connection getConnectionForPop(PointOfPresenceId id) {
        return routingTable.getConnection(id);
    }

    /**
     * The subscription router and routing table are always updated together; callers invoke this
     * both with and without the lock held.
     */
    private void addRoute(PointOfPresenceId id, Connection p) {
        logger.debugf("Adding %1$s for subscription routing", p);
        subscriptionRouter.add(id);
        routingTable.add(id, p);
    }

    private void removeRoute(PointOfPresenceId id, Connection p) {
        logger.debugf("Removing %1$s for subscription routing", p);
        subscriptionRouter.remove(id);
        routingTable.remove(id, p);
    }

    /**
     * New entries start IDLE and enabled; callers other than the constructor hold the lock.
     */
    private PlatformEntry addPlatform(ConnectionHandle platformId) {
        PlatformEntry p = new PlatformEntry(platformId);
        platforms.add(p);
        return p;
    }

    /**
     * Returns the handle of a different enabled platform with the same id, or null; disabled
     * entries do not count as owners.
     */
    private ConnectionHandle findOtherPlatformForPop(PointOfPresenceId id, PlatformEntry excluded){
        for(PlatformEntry p: platforms) {
            if (p == excluded) continue;
            if(id.equals(p.pointOfPresenceId) && p.enabled) {
                return p.platformId;
            }
        }
        return null;
    }

    /**
     * Node changes matter only before start, where they feed the start decision.
     */
    public void onNodeAdded(Connection ctx){
        if(!started.get()){
            platformEventLog.onNodeAdded(ctx.getHandle());
            maybeStartSession();
        }
    }

    public void onNodeRemoved(Connection ctx){
        if(!started.get()){
            platformEventLog.onNodeRemoved(ctx.getHandle());
            maybeStartSession();
        }
    }
}

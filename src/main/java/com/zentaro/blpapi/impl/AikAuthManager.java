/*
 * Drives AIK authorization for one token across a series of connections. It moves a single state
 * value through NOT_STARTED, WAITING, AUTH_IN_PROGRESS, AUTHORIZED and FAILED, always under one
 * lock. start records the token and callback, creates an AikIdentity and registers it so outgoing
 * prologs can carry its claim, then waits for a connection. onConnectionUp and onConnectionDown
 * track the current connection and either trigger or reset authorization. sendAuthRequest checks
 * the endpoint's cluster flags and hands the claims to an Authorizer, whose callbacks come back
 * through runIfInProgress; results reach the caller through the TaskScheduler, and revocation
 * events move the state to FAILED.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AikAuthManager implements AuthManager {
    /**
     * NOT_STARTED lasts until start is called. WAITING means a token is held but no request is
     * outstanding, and AUTH_IN_PROGRESS means an Authorizer request is outstanding. AUTHORIZED
     * follows success or skipped authorization. FAILED follows a rejection or revocation, and no
     * method here leaves it.
     */
    private enum AuthState {
        NOT_STARTED, WAITING, AUTH_IN_PROGRESS, AUTHORIZED, FAILED
    }

    /**
     * Guards every mutable field below. The public entry points and runIfInProgress take it, and
     * the private helpers that read or change state are only called while it is held.
     */
    private final Object lock = new Object();
    private final Logger log;
    /**
     * One factory serves every Authorizer this manager creates; each BackOffRetry it makes allows
     * up to 8 scheduled retries before MAXRETRIES_EXCEEDED.
     */
    private final DefaultRetryFactory retryFactory;
    private final MessageCodec messageCodec;
    private final AuthorizerFactory authorizerFactory;
    private AuthCallback callback;
    private String aikToken;
    /**
     * Null until a connection comes up and again after it goes down. While AUTH_IN_PROGRESS it is
     * not replaced, so the in-flight request's response still matches it.
     */
    private Connection connection;
    private AuthState state;
    /**
     * Created once by start; its authorized flag decides whether prologs carry the identity claim.
     */
    private AikIdentity identity;
    private final TaskScheduler eventManager;
    private final PlatformConnector featureSource;
    private final PrologAppenderRegistry prologAppenderRegistry;

    public AikAuthManager(AuthorizerFactory authorizerFactory,
            MessageCodec messageCodec,
            TaskScheduler eventManager,
            PlatformConnector featureSource,
            PrologAppenderRegistry prologAppenderRegistry,
            LoggerFactory loggerFactory) {
        state = AuthState.NOT_STARTED;
        Preconditions.checkNotNull(
                prologAppenderRegistry,
                "prologAppenderRegistry");
        this.authorizerFactory = authorizerFactory;
        this.messageCodec = messageCodec;
        this.retryFactory = new DefaultRetryFactory(
                eventManager,
                8);
        this.eventManager = eventManager;
        this.featureSource = featureSource;
        this.prologAppenderRegistry = prologAppenderRegistry;
        this.log = loggerFactory.createLogger("AikAuthManager");
    }

    @Override
    public void start(String aik, AuthCallback aikCallback) {
        Preconditions.checkNotNull(aik, "aik");
        Preconditions.checkNotNull(aikCallback, "aikCallback");
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            // A second call is ignored and keeps the first token and callback; this also holds
            // after FAILED, which is never reset.
            if (state != AuthState.NOT_STARTED) {
                log.logWarning("Already started");
                return;
            }
            aikToken = aik;
            callback = aikCallback;
            identity = new AikIdentity();
            // Registered before any request so the registry consults it on every prolog; it
            // appends nothing until authorization succeeds.
            prologAppenderRegistry.register(identity);
            state = AuthState.WAITING;
            // The state is already WAITING, so a later onConnectionUp sends the request.
            if (connection == null) {
                log.logInfo("No connection available, waiting to authorize");
                return;
            }
            // Null completion callback, because no connection is waiting to be released here.
            sendAuthRequest(null);
        }
    }

    @Override
    public void onConnectionUp(Connection newConn, CompletionCallback completionCallback) {
        Preconditions.checkNotNull(newConn, "ctx");
        Preconditions.checkNotNull(completionCallback, "completionCallback");
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            if (connection != null) {
                log.info("Replace active connection %1$s with %2$s, state: %3$s",
                        connection,
                        newConn,
                        state);
            }

            log.debug("Connection %1$s up",
                    newConn);
            // While a request is in flight the old connection is kept, so its reply still passes
            // the connection check in runIfInProgress; newConn is then neither authorized nor
            // released by this call.
            if (state != AuthState.AUTH_IN_PROGRESS) {
                connection = newConn;
            }
            // Before start there is nothing to authorize, so the connection is released at once
            // but still recorded for a later start.
            if (state == AuthState.NOT_STARTED) {
                log.info("Releasing connection: %1$s",
                        connection);
                notifyCompletion(completionCallback);
                return;
            }
            // The completion callback fires only once the endpoint authorizes or turns out not to
            // support AIK; in AUTHORIZED or FAILED nothing is sent and the callback is not
            // notified.
            if (state == AuthState.WAITING) {
                sendAuthRequest(completionCallback);
            }
        }
    }

    @Override
    public void onConnectionDown(Connection ctx) {
        Preconditions.checkNotNull(ctx, "ctx");
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            String reason = state ==
                AuthState.AUTH_IN_PROGRESS ? "pending authorization dropped."
                    : state == AuthState.AUTHORIZED
                ? "established authorization dropped."
                : "no authorization dropped";
            log.info("Connection %1$s down, %2$s",
                    ctx,
                    reason);
            // A connection that onConnectionUp already replaced leaves the current one untouched.
            if (!ctx.equals(connection)) {
                return;
            }

            // An active, authorized or waiting session falls back to WAITING so the next
            // onConnectionUp re-authorizes; a late reply then finds WAITING or a different
            // connection and is dropped by runIfInProgress.
            if (state != AuthState.NOT_STARTED && state != AuthState.FAILED) {
                state = AuthState.WAITING;
            }
            // identity is null until start has run.
            if (identity
                != null) {
                identity.setAuthorized(false);
            }
            connection = null;
        }
    }

    @Override
    public void onAuthEvent(Message2 prolog, ByteBuffer payload, Connection ctx) {
        AuthEvent event;
        Preconditions.checkNotNull(prolog, "prolog");
        Preconditions.checkNotNull(payload, "payload");
        Preconditions.checkNotNull(ctx, "ctx");
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            if (state == AuthState.FAILED) {
                log.info("Ignore auth event received after failure, connection:%1$s",
                        ctx);
                return;
            }
            // With connection null every event is rejected, because equals with null returns
            // false.
            if (!ctx.equals
                (connection)) {
                log.info(
                        "Ignore auth event from unknown connection:%1$s",
                        ctx);
                return;
            }
            // Any exception from decoding, not only IOException, is logged and the event dropped
            // without changing state.
            try {
                event = messageCodec.decodeEvent(payload);
            } catch (Exception e) {
                log.error(
                        "Failed to decode auth event, connection:%1$s",
                        ctx,
                        e);
                return;
            }
            log.info("Received auth event:%1$s, connection:%2$s",
                    event,
                    ctx);
            // Only a revocation alters state; updates and events of any other kind are logged and
            // ignored.
            if (event.isUpdate()) {
                log.debug("Ignore auth update event, connection:%1$s",
                        ctx);
                return;
            }
            if (event.isRevocation()) {
                handleRevocation(event.getRevocation());
            } else {
                log.debug(
                        "Ignore auth event with unknown selectionId, connection:%1$s",
                        ctx);
            }
        }
    }

    private void handleRevocation(Revocation revocation) {
        Preconditions.checkLockHeld(lock);
        // A revocation applies only when it names this identity's id, the value sent as the
        // sdk:identity-id claim.
        if (!Objects.equals(identity.getIdentityId(),
                revocation.getIdentityId())) {
            log.warn(
                    "Received revocation for unknown identityId:%1$s, connection:%2$s",
                    revocation.getIdentityId(),
                    connection);
            return;
        }
        // Revocation is final: later starts, reconnects and events cannot leave FAILED, and
        // prologs stop carrying the claim.
        state = AuthState.FAILED;
        ErrorInfo error = new ErrorInfo();
        error.setSource("RDPAUTH");
        error.setCode(1);
        error.setCategory("Revocation");
        // Objects.toString substitutes "Revoked" when the revocation carries no reason.
        error.setDescription(Objects.toString(revocation.getReason(), "Revoked"));
        identity.setAuthorized(false);
        notifyResult(AuthResult.FAILURE,
                null,
                error);
    }

    private void sendAuthRequest(CompletionCallback completionCallback) {
        Preconditions.checkLockHeld(lock);
        Authorizer authorizer;
        // When the endpoint lacks support, the state still becomes AUTHORIZED and SUCCESS is
        // reported with a null response, but the identity flag stays false, so prologs carry no
        // claim.
        if (!isAikSupported()) {
            log.info(
                    "Skipping authorization on connection %1$s because the endpoint does not support it.",
                    connection);
            completeAuth(completionCallback,
                    null);
            return;
        }
        // The identity id travels as an infrastructure claim and the token as a user claim; with
        // DefaultMessageCodec the first goes into the prolog and the second into the encoded body.
        Claim identityClaim = new Claim();
        identityClaim.setName("sdk:identity-id");
        identityClaim.setValue(identity.getIdentityId());
        UserClaim userClaim = new UserClaim();
        userClaim.setName("sdk:aik");
        userClaim.setValue(aikToken);
        log.warn("Sending aik auth request with claims %1$s and %2$s, connection:%3$s",
                identityClaim,
                userClaim,
                connection);
        List<Claim> infrastructureClaims = Collections.singletonList(identityClaim);
        List<UserClaim> userClaims = Collections.singletonList(userClaim);
        // Captured now, so that each reply is later compared with whichever connection is current;
        // a reply for a replaced connection is ignored.
        Connection ctx = connection;
        SuccessCallback successCallback = (payload, requestId) -> AikAuthManager.this.onAuthSuccess(
                ctx,
                completionCallback,
                payload,
                requestId);
        FailureCallback failureCallback = (errorInfo, requestId) -> AikAuthManager.this.onAuthFailure(
                ctx,
                errorInfo,
                requestId);
        authorizer = authorizerFactory.createInstance(connection,
                retryFactory,
                infrastructureClaims,
                userClaims,
                successCallback,
                failureCallback);
        // Set before authorize runs because ConnectionAuthorizer reports an encoding failure
        // synchronously from authorize, and that callback must already pass the state check in
        // runIfInProgress.
        state = AuthState.AUTH_IN_PROGRESS;
        authorizer.authorize();
    }

    /**
     * Runs an Authorizer callback's action only when this request is still the live one: state is
     * AUTH_IN_PROGRESS and ctx equals the current connection. For example, after onConnectionDown
     * the state is WAITING and a late success is dropped. After a reconnect and a new request, a
     * reply carrying the old connection fails the equality check.
     */
    private void runIfInProgress(Connection ctx, ResponseMessage requestId, Runnable runnable) {
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            if (state != AuthState.AUTH_IN_PROGRESS) {
                log.warn(
                        "Ignore response, auth no longer in progress, state:%1$s, connection:%2$s, requestId:%3$s",
                        state,
                        connection,
                        requestId);
                return;
            }
            if (!Objects.equals(ctx, connection)) {
                log.info("Ignore response from unknown connection %1$s, requestId:%2$s",
                        ctx,
                        requestId);
                return;
            }
            runnable.run();
        }
    }

    /**
     * Failures reaching here are terminal: the state becomes FAILED and no retry happens at this
     * level. ConnectionAuthorizer runs its own retries before calling this.
     */
    private void onAuthFailure(Connection ctx, ErrorInfo errorInfo, ResponseMessage requestId) {
        Preconditions.checkNotNull(ctx, "ctx");
        Preconditions.checkNotNull(errorInfo, "errorInfo");
        runIfInProgress(ctx,
                requestId,
                () -> {
            Preconditions.checkLockHeld(lock);
            log.error("AIK authorization failed, error:%1$s, connection:%2$s, requestId:%3$s",
                    errorInfo,
                    connection,
                    requestId);
            state = AuthState.FAILED;
            identity.setAuthorized(false);
            notifyResult(AuthResult.FAILURE,
                    requestId,
                    errorInfo);
        });
    }

    private void onAuthSuccess(Connection ctx, CompletionCallback completionCallback, AuthPayload payload, ResponseMessage requestId) {
        Preconditions.checkNotNull(ctx, "ctx");
        runIfInProgress(ctx,
                requestId,
                () -> {
            Preconditions.checkLockHeld(lock);
            log.info("AIK successfully authorized, connection:%1$s, requestId:%2$s",
                    connection,
                    requestId);
            // Setting the flag makes the registered identity start adding its claim to outgoing
            // prologs.
            identity.setAuthorized(true);
            completeAuth(completionCallback,
                    requestId);
        });
    }

    /**
     * Used both on success and when the endpoint does not support AIK; the completion work is
     * submitted before the SUCCESS result.
     */
    private void completeAuth(CompletionCallback completionCallback, ResponseMessage requestId) {
        Preconditions.checkLockHeld(lock);
        state = AuthState.AUTHORIZED;
        notifyCompletion(completionCallback);
        notifyResult(AuthResult.SUCCESS,
                requestId,
                null);
    }

    /**
     * Both notify methods submit work to eventManager rather than calling the caller's code
     * directly while the lock is held.
     */
    private void notifyResult(AuthResult result, ResponseMessage msg, ErrorInfo error) {
        eventManager.execute(() -> callback.accept(result,
                msg,
                error));
    }

    private void notifyCompletion(CompletionCallback completionCallback) {
        // Null means no connection is waiting for release, as when start sends the request.
        if (completionCallback != null) {
            eventManager.execute(() -> completionCallback.onCompletion());
        }
    }

    /**
     * Decides from the current connection's cluster flags. If e_AIK_ENABLED is absent, the answer
     * is whether e_RDPAUTH_SUPPORTED equals "1". If it is present but not "1", the answer is
     * false. Otherwise e_AIK_REQUIRED_LEVEL must parse to at most 1: "0" or "1" gives true and "2"
     * gives false. An absent level makes Integer.parseInt throw NumberFormatException, which also
     * gives false.
     */
    private boolean isAikSupported() {
        Preconditions.checkLockHeld(lock);
        if (connection == null) {
            return false;
        }
        ClusterInfo info = featureSource.getClusterInfo(connection);
        String enabledFlag = info.getAttributeValue(ClusterInfo.ClusterInfoFlag.e_AIK_ENABLED);
        if (enabledFlag == null) {
            log.info("%1$s not received, falling back on %2$s",
                    ClusterInfo.ClusterInfoFlag.e_AIK_ENABLED,
                    ClusterInfo.ClusterInfoFlag.e_RDPAUTH_SUPPORTED);
            return "1".equals(info.getAttributeValue(ClusterInfo.ClusterInfoFlag.e_RDPAUTH_SUPPORTED));
        }
        if (!"1".equals(enabledFlag)) {
            log.logInfo("AIK support is disabled by the endpoint.");
            return false;
        }
        String aikRequiredLevelStr = info.getAttributeValue(ClusterInfo.ClusterInfoFlag.e_AIK_REQUIRED_LEVEL);
        int aikRequiredLevel = 0;
        try {
            aikRequiredLevel = Integer.parseInt(aikRequiredLevelStr);
        } catch (NumberFormatException e) {
            log.error(
                    "Wrong value for feature %1$s: %2$s",
                    ClusterInfo.ClusterInfoFlag.e_AIK_REQUIRED_LEVEL,
                    aikRequiredLevelStr,
                    e);
            return false;
        }
        if (aikRequiredLevel > 1) {
            log.warn("AIK support is not functioning correctly because the required AIK support level is %1$s, but this SDK only has AIK support level %2$s",
                    aikRequiredLevel,
                    1);
            return false;
        }
        log.info("AIK support is enabled and in-use at support level %1$s",
                aikRequiredLevel);
        return true;
    }
}

/*
 * Drives AikAuthManager over a connection on a platform built from server attributes. Each test
 * starts a manager with a token and a callback that queues every result as text, then tells it the
 * connection is up. Requests go either to the sign-in helper, which answers by itself, or to the
 * manual provider, whose handlers the test answers. Checks cover the results, the retry count, the
 * cluster flags that decide whether a request is sent, and the identity claims in a connection's
 * prolog.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.stubs.PlatformStandIn;
import com.zentaro.blpapi.stubs.SignInStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class AikAuthManagerTest {
    private static final LoggerFactory LOGGERS = new LoggerFactory();
    private static final DefaultMessageCodec CODEC = new DefaultMessageCodec();

    private final PlatformStandIn platform = new PlatformStandIn();
    private final TaskScheduler scheduler = new TaskScheduler();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final DefaultPrologAppenderRegistry prologs = new DefaultPrologAppenderRegistry();
    private final BlockingQueue<RequestProvider.ResponseHandler> pending = new LinkedBlockingQueue<>();
    /**
     * Only queues the response handler, so no reply arrives until the test answers that handler
     * itself.
     */
    private final RequestProvider manual = (handler, prolog, payload, cid, conn) -> pending.add(handler);
    private final SignInStandIn signIn = new SignInStandIn();
    private Connection connection;

    /**
     * Some tests set the static backoffBase to 0 so retries run at once, so it is put back to 2
     * after each test.
     */
    @AfterEach
    void restoreBackoff() {
        BackOffRetry.backoffBase = 2;
    }

    /**
     * Takes attribute name and value pairs, so an odd count fails at attributes[i + 1]. It also
     * replaces the connection field that prologClaims and the tests read.
     */
    private Connection platformWith(String... attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            platform.serverAttributes("host").addAttribute(attributes[i], attributes[i + 1]);
        }
        connection = platform.getConnection(platform.createPlatform(new PlatformRequest.PlatformRequestBuilder()
                .setPlatformConfig(new PlatformConfig("host", 1, Map.of()))));
        return connection;
    }

    /**
     * The provider passed here decides who answers the authorizer's requests.
     */
    private AikAuthManager manager(RequestProvider provider) {
        AuthorizerFactory factory = (conn, retries, infrastructure, user, onSuccess, onFailure) ->
                new ConnectionAuthorizer(provider, CODEC, conn, retries, infrastructure, user, onSuccess, onFailure, LOGGERS);
        return new AikAuthManager(factory, CODEC, scheduler, platform, prologs, LOGGERS);
    }

    private AikAuthManager started(RequestProvider provider, String token) {
        AikAuthManager manager = manager(provider);
        // A result with no error is queued bare, so success reads exactly "SUCCESS"; a failure
        // gets the error text after a space.
        manager.start(token, (result, response, error) -> results.add(result + (error == null ? "" : " " + error)));
        manager.onConnectionUp(connection, () -> { });
        return manager;
    }

    private String result() throws InterruptedException {
        // Returns null after five seconds without a result, which then fails the caller's
        // assertion.
        return results.poll(5, TimeUnit.SECONDS);
    }

    private String prologClaims() throws Exception {
        // The prolog is appended to an empty message for the current connection; if nothing is
        // appended, the reader has no first element and "none" is returned.
        Message2 prolog = new Message2();
        prologs.appendProlog(prolog, connection);
        BerReader reader = new BerReader(prolog.getProlog());
        if (!reader.hasNext()) {
            return "none";
        }
        return reader.next() + " " + reader.readMessage(new ClaimsList());
    }

    private static ByteBuffer encoded(BerMessage message) {
        Payload payload = new Payload();
        MessageEncoder.encode(payload, message);
        return payload.toByteBuffers()[0];
    }

    private void reply(BerMessage message) throws InterruptedException {
        // Answers the oldest pending request with a final response.
        RequestProvider.ResponseHandler handler = pending.poll(5, TimeUnit.SECONDS);
        handler.onResponse(PlatformConnector.RequestStatus.FINAL_RESPONSE, new Message2(), encoded(message), null);
    }

    private AikAuthManager authorizedWithAKnownToken() throws InterruptedException {
        platformWith("AIK_ENABLED", "1", "AIK_REQUIRED_LEVEL", "1");
        signIn.knowToken("good");
        AikAuthManager manager = started(signIn, "good");
        assertEquals("SUCCESS", result());
        return manager;
    }

    @Test
    void authorizesAKnownTokenThenARevocationOfItsIdentityFailsIt() throws Exception {
        AikAuthManager manager = authorizedWithAKnownToken();
        String claims = prologClaims();
        assertTrue(claims.startsWith("31 [sdk:identity-id="), claims);
        // Cuts between '=' and the last character: "31 [sdk:identity-id=abc]" gives "abc".
        String identityId = claims.substring(claims.indexOf('=') + 1, claims.length() - 1);

        // A revocation for a different identity comes first; the single result and the empty poll
        // afterwards show that only the matching one failed the authorization.
        signIn.revoke(manager, connection, "someone-else", "other");
        signIn.revoke(manager, connection, identityId, "revoked by test");
        String revoked = result();
        assertTrue(revoked.contains("category=Revocation, description=revoked by test"), revoked);
        assertNull(results.poll(100, TimeUnit.MILLISECONDS), "the revocation for another identity was ignored");
        // After the revocation, the connection's prolog carries no claims.
        assertEquals("none", prologClaims());
    }

    @Test
    void anUnknownTokenIsRejectedWithTheServerText() throws Exception {
        platformWith("AIK_ENABLED", "1", "AIK_REQUIRED_LEVEL", "0");
        started(new SignInStandIn(), "bad");
        assertTrue(result().contains("description=Token not recognised"));
    }

    @Test
    void theClusterFlagsDecideWhetherARequestIsSent() throws Exception {
        // Each attribute set is paired by index with sent. Only RDPAUTH_SUPPORTED = 1 on its own
        // leads to a request; the others, including AIK level 2 and AIK_ENABLED = 0 alongside
        // RDPAUTH_SUPPORTED = 1, report SUCCESS without one.
        String[][] cases = {
                {"RDPAUTH_SUPPORTED", "1"},
                {"AIK_ENABLED", "0", "RDPAUTH_SUPPORTED", "1"},
                {"AIK_ENABLED", "1", "AIK_REQUIRED_LEVEL", "2"},
                {"AIK_ENABLED", "1"},
                {"RDPAUTH_SUPPORTED", "0"},
        };
        boolean[] sent = {true, false, false, false, false};
        for (int i = 0; i < cases.length; i++) {
            // A new platform and prolog registry are made for each case, so attributes from
            // earlier cases do not add up.
            PlatformStandIn fresh = new PlatformStandIn();
            for (int a = 0; a < cases[i].length; a += 2) {
                fresh.serverAttributes("host").addAttribute(cases[i][a], cases[i][a + 1]);
            }
            Connection conn = fresh.getConnection(fresh.createPlatform(new PlatformRequest.PlatformRequestBuilder()
                    .setPlatformConfig(new PlatformConfig("host", 1, Map.of()))));
            AuthorizerFactory factory = (c, retries, infrastructure, user, onSuccess, onFailure) ->
                    new ConnectionAuthorizer(manual, CODEC, c, retries, infrastructure, user, onSuccess, onFailure, LOGGERS);
            AikAuthManager manager = new AikAuthManager(factory, CODEC, scheduler, fresh, new DefaultPrologAppenderRegistry(), LOGGERS);
            manager.start("t", (result, response, error) -> results.add(result.toString()));
            manager.onConnectionUp(conn, () -> { });
            if (sent[i]) {
                // The handler is taken off the shared queue and left unanswered.
                assertNotNull(pending.poll(5, TimeUnit.SECONDS), "case " + i);
            } else {
                assertEquals("SUCCESS", result(), "case " + i + " skips authorization");
                assertTrue(pending.isEmpty(), "case " + i);
            }
        }
    }

    @Test
    void anEmptyRejectionMessageBecomesUnknownError() throws Exception {
        platformWith("RDPAUTH_SUPPORTED", "1");
        started(manual, "t");
        reply(new AuthEnvelope(null, new AuthResponse(AuthResponse.Status.REJECTED, null, "")));
        assertTrue(result().contains("description=Rejected: Unknown error"));
    }

    @Test
    void anUndecodableReplyIsRetriedUntilTheRetriesRunOut() throws Exception {
        BackOffRetry.backoffBase = 0;
        platformWith("RDPAUTH_SUPPORTED", "1");
        started(manual, "t");
        // Nine undecodable replies are answered one by one, and no tenth request appears, so nine
        // attempts use up the retries here.
        for (int attempt = 0; attempt < 9; attempt++) {
            RequestProvider.ResponseHandler handler = pending.poll(5, TimeUnit.SECONDS);
            assertNotNull(handler, "attempt " + attempt);
            handler.onResponse(PlatformConnector.RequestStatus.FINAL_RESPONSE, new Message2(),
                    ByteBuffer.wrap(new byte[] {0x30, 0x05}), null);
        }
        String failure = result();
        assertTrue(failure.startsWith("FAILURE") && failure.contains("Retry failed."), failure);
        assertNull(pending.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    void aRetryableErrorIsRetriedAndThenSucceeds() throws Exception {
        BackOffRetry.backoffBase = 0;
        platformWith("RDPAUTH_SUPPORTED", "1");
        // A local helper, separate from the field, set to fail its next request so that the first
        // attempt has to be retried.
        SignInStandIn signIn = new SignInStandIn();
        signIn.knowToken("good");
        signIn.failNextRequest();
        started(signIn, "good");
        assertEquals("SUCCESS", result());
    }

    @Test
    void aReplyAfterTheConnectionWentDownIsDropped() throws Exception {
        platformWith("RDPAUTH_SUPPORTED", "1");
        AikAuthManager manager = started(manual, "t");
        RequestProvider.ResponseHandler handler = pending.poll(5, TimeUnit.SECONDS);
        // The connection goes down while its request is still pending, so the success reply
        // delivered afterwards must give neither a result nor claims.
        manager.onConnectionDown(connection);
        handler.onResponse(PlatformConnector.RequestStatus.FINAL_RESPONSE, new Message2(),
                encoded(new AuthEnvelope(null, new AuthResponse(AuthResponse.Status.SUCCESS, new AuthPayload("p"), ""))), null);
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        assertEquals("none", prologClaims());
    }

    @Test
    void theReplacedConnectionGoingDownLeavesTheNewOneAuthorized() throws Exception {
        AikAuthManager manager = authorizedWithAKnownToken();
        Connection replaced = connection;
        // Brings up a second connection on the same platform with no new attributes, and
        // platformWith moves the connection field to it, so prologClaims reads the new one.
        manager.onConnectionUp(platformWith(), () -> { });
        // Only the replaced connection goes down, and the new one keeps its identity claims.
        manager.onConnectionDown(replaced);
        assertTrue(prologClaims().startsWith("31 [sdk:identity-id="));
    }
}

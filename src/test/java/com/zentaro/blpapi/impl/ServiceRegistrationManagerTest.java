/*
 * Runs ServiceRegistrationManager against PlatformStandIn and records each callback as
 * status/parts, plus the error when there is one, so outcomes can be compared as strings. The
 * Identity from service carries a service code, two further codes and two operation codes. options
 * sets the parts bitmask plus one sub-service code range. Tests cover a full registration, a
 * duplicate refused by the server, deregistration, rollback after a failed part, and replies that
 * fail to decode, have the wrong type or are never sent. replying and the last test override
 * sendRequestWithoutCallback to shape those replies.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.stubs.PlatformStandIn;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ServiceRegistrationManagerTest {
    private static final Connection CONNECTION = new Connection(new ConnectionHandle(1, 1));

    private final List<String> outcomes = new ArrayList<>();
    /**
     * The error is appended only when isError is true, so a clean success reads like SUCCESS/30.
     */
    private final RegistrationCallback record = (status, error, parts, response) ->
            outcomes.add(status + "/" + parts + (error.isError() ? " " + error : ""));

    private static Identity service() {
        return new Identity("//test/svc", 0x1001, 0x2001, 0x2002).addOperation("A", 0x3001).addOperation("B", 0x3002);
    }

    private static ServiceRegistrationOptions options(int parts) {
        ServiceRegistrationOptions options = new ServiceRegistrationOptions();
        options.setPartsToRegister(parts);
        options.addSubServiceCodeRange(10, 20, 0);
        return options;
    }

    @Test
    void registersEveryPartThenReportsTheServerErrorForADuplicateAndDeregisters() {
        PlatformStandIn platform = new PlatformStandIn();
        ServiceRegistrationManager manager = new ServiceRegistrationManager(platform, new LoggerFactory());
        Identity service = service();

        // 0x1E is 2 | 4 | 8 | 16. The recorded outcomes are PARTIAL_SUCCESS for 2, 8 and 16, then
        // SUCCESS with the full 30, and no separate outcome names part 4.
        assertEquals(0, manager.registerService(service, new ServiceCriteria(null), options(0x1E), record, CONNECTION));
        assertEquals(List.of("PARTIAL_SUCCESS/2", "PARTIAL_SUCCESS/8", "PARTIAL_SUCCESS/16", "SUCCESS/30"), outcomes);
        // All five codes of the identity end up registered on the platform.
        assertEquals(List.of(0x1001, 0x2001, 0x2002, 0x3001, 0x3002), new ArrayList<>(platform.registeredCodes().keySet()));

        outcomes.clear();
        // Registering the same identity again gives a single callback: part 2 fails with the
        // server's error code 1.
        manager.registerService(service, new ServiceCriteria(null), options(0x1E), record, CONNECTION);
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0).startsWith("REQUEST_FAILED/2 ServiceError{code=1"), outcomes.get(0));

        // Deregistering the same parts removes every code, leaving the platform's map empty.
        manager.deregisterService(service, 0x1E, CONNECTION);
        assertEquals(Map.of(), platform.registeredCodes());
        // The status for 0x1001 sends one range and the single code 9; only the code list the
        // platform recorded is checked.
        manager.sendSubServiceCodeStatus(0x1001, new SubServiceCodeSet(List.of(new SubServiceCodeRange(1, 5, 0)),
                List.of(new SubServiceCode(9))), CONNECTION);
        assertEquals(List.of(9), platform.subServiceCodes(0x1001).getCodeList());
    }

    @Test
    void deregisteringThePublisherResolvePartRemovesThePublisherCode() {
        PlatformStandIn platform = new PlatformStandIn();
        ServiceRegistrationManager manager = new ServiceRegistrationManager(platform, new LoggerFactory());
        // Only the service code and the last code are set, and part 0x10 alone puts just 0x2002 on
        // the platform.
        Identity service = new Identity("//test/pub", 0x1001, null, 0x2002);
        manager.registerService(service, new ServiceCriteria(null), options(0x10), record, CONNECTION);
        assertEquals(List.of(0x2002), new ArrayList<>(platform.registeredCodes().keySet()));

        // Deregistering part 0x10 removes 0x2002 again.
        manager.deregisterService(service, 0x10, CONNECTION);
        assertEquals(Map.of(), platform.registeredCodes());
    }

    @Test
    void aFailedRequestPartRollsBackTheCodesThatSucceeded() {
        PlatformStandIn platform = new PlatformStandIn();
        ServiceRegistrationManager manager = new ServiceRegistrationManager(platform, new LoggerFactory());
        // Another service first registers operation code 0x3002 with part 4, and 0x5000 is not
        // registered, so part 4 covers operation codes.
        manager.registerService(new Identity("//other", 0x5000, null, null).addOperation("B", 0x3002),
                new ServiceCriteria(null), options(4), (s, e, p, r) -> { }, CONNECTION);

        manager.registerService(service(), new ServiceCriteria(null), options(4), record, CONNECTION);

        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0).startsWith("REQUEST_FAILED/4"), outcomes.get(0));
        // Part 4 of the second service clashes on 0x3002 and fails. Its 0x3001 is rolled back,
        // leaving only the earlier service's 0x3002.
        assertEquals(List.of(0x3002), new ArrayList<>(platform.registeredCodes().keySet()));
    }

    /** A platform whose every reply to a registration request is the one given. */
    private static PlatformStandIn replying(PlatformConnector.RequestStatus status, int typeId, byte[] body) {
        return new PlatformStandIn() {
            @Override
            public void sendRequestWithoutCallback(RequestEncoder rm, Message2 header, ByteBuffer[] buffers,
                    RequestContext rc, ResponseHandler handler, PlatformRequest.RequestFlag flag, Connection ctx) {
                // The reply header carries whatever type id the test gives, and the body bytes are
                // wrapped unchanged, so each test controls what the manager has to decode.
                handler.onResponse(status, new Message2(Message2.RESPONSE_CLASS_ID, Message2.REQUEST_TYPE_ID,
                        (short) typeId, 0), ByteBuffer.wrap(body), rm, null);
            }
        };
    }

    /**
     * Registers only part 2 on a new manager and returns the first recorded outcome, which is
     * enough for a single-stage failure.
     */
    private String firstOutcome(PlatformStandIn platform) {
        new ServiceRegistrationManager(platform, new LoggerFactory())
                .registerService(service(), new ServiceCriteria(null), options(2), record, CONNECTION);
        return outcomes.get(0);
    }

    @Test
    void anUndecodableReplyIsADecodingFailure() {
        // The body bytes do not decode as a reply, so part 2 ends in DECODING_FAILED.
        String outcome = firstOutcome(replying(PlatformConnector.RequestStatus.FINAL_RESPONSE, 1275, new byte[] {0x04, 0x09}));
        assertTrue(outcome.startsWith("DECODING_FAILED/2"), outcome);
    }

    @Test
    void aReplyOfTheWrongTypeIsRefused() {
        // The status is the same final one, but the header type id differs, and the manager
        // refuses it as INVALID_RESPONSE_TYPE.
        String outcome = firstOutcome(replying(PlatformConnector.RequestStatus.FINAL_RESPONSE, 1277, new byte[0]));
        assertTrue(outcome.startsWith("INVALID_RESPONSE_TYPE/2"), outcome);
    }

    @Test
    void aRequestThatWasNotSentIsASendFailure() {
        // A SEND_FAILURE status is reported for the part as FAILED_TO_SEND.
        String outcome = firstOutcome(replying(PlatformConnector.RequestStatus.SEND_FAILURE, 0, new byte[0]));
        assertTrue(outcome.startsWith("FAILED_TO_SEND/2"), outcome);
    }

    @Test
    void aStageThatCannotBeSentRollsBackTheStagesBeforeIt() {
        PlatformStandIn platform = new PlatformStandIn() {
            @Override
            public void sendRequestWithoutCallback(RequestEncoder rm, Message2 header, ByteBuffer[] buffers,
                    RequestContext rc, ResponseHandler handler, PlatformRequest.RequestFlag flag, Connection ctx) throws IOException {
                // Only requests whose header type id is 1276 throw; all others take the normal
                // PlatformStandIn path.
                if (header.getTypeId() == 1276) {
                    throw new IOException("connection lost");
                }
                super.sendRequestWithoutCallback(rm, header, buffers, rc, handler, flag, ctx);
            }
        };
        // Parts 2 and 8 are requested. Part 2 succeeds, part 8 cannot be sent, so two outcomes are
        // recorded, and part 2's codes are removed again, leaving the platform empty.
        new ServiceRegistrationManager(platform, new LoggerFactory())
                .registerService(service(), new ServiceCriteria(null), options(2 | 8), record, CONNECTION);
        assertEquals(2, outcomes.size(), outcomes.toString());
        assertTrue(outcomes.get(1).startsWith("FAILED_TO_SEND/8"), outcomes.get(1));
        assertEquals(Map.of(), platform.registeredCodes());
    }
}

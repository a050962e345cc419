/*
 * STAND-IN for the sign-in service that answers authorization requests; it is not rebuilt. It
 * decodes each request body it is sent and answers SUCCESS with a payload for a token it was told
 * to know, REJECTED for any other, and a retryable error when told to fail the next request. It
 * can also push a revocation event for an identity id.
 */
package com.zentaro.blpapi.stubs;

import com.zentaro.blpapi.CorrelationID;
import com.zentaro.blpapi.impl.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SignInStandIn implements RequestProvider {
    private final Set<String> knownTokens = new HashSet<>();
    private final ExecutorService replies = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "SignInStandIn");
        thread.setDaemon(true);
        return thread;
    });
    private boolean failNext;

    public synchronized void knowToken(String token) {
        knownTokens.add(token);
    }

    /** Answers the next request with a retryable error. */
    public synchronized void failNextRequest() {
        failNext = true;
    }

    @Override
    public void sendRequest(ResponseHandler handler, Message2 prolog, Payload payload, CorrelationID correlationId,
            Connection connection) {
        ByteBuffer body = payload.toByteBuffers()[0];
        replies.execute(() -> handler.onResponse(PlatformConnector.RequestStatus.FINAL_RESPONSE, prolog,
                answer(body), new ResponseMessage(correlationId)));
    }

    private synchronized ByteBuffer answer(ByteBuffer body) {
        AuthEnvelope envelope;
        try {
            AuthRequest request = new AuthRequest();
            MessageDecoder.decode(body, request);
            String token = null;
            for (UserClaim claim : request.getBody().getClaims()) {
                if ("sdk:aik".equals(claim.getName())) {
                    token = claim.getValue();
                }
            }
            if (failNext) {
                failNext = false;
                envelope = new AuthEnvelope(new AuthError(503, "Sign-in service busy", true), null);
            } else if (knownTokens.contains(token)) {
                envelope = new AuthEnvelope(null, new AuthResponse(AuthResponse.Status.SUCCESS,
                        new AuthPayload("session-for-" + token), ""));
            } else {
                envelope = new AuthEnvelope(null, new AuthResponse(AuthResponse.Status.REJECTED, null,
                        "Token not recognised"));
            }
        } catch (IOException e) {
            envelope = new AuthEnvelope(new AuthError(400, "Undecodable request: " + e.getMessage(), false), null);
        }
        Payload out = new Payload();
        MessageEncoder.encode(out, envelope);
        return out.toByteBuffers()[0];
    }

    /** Pushes a revocation of {@code identityId} to {@code manager} as the server would. */
    public void revoke(AuthManager manager, Connection connection, String identityId, String reason) {
        Payload out = new Payload();
        MessageEncoder.encode(out, new AuthEvent(new Revocation(identityId, reason)));
        manager.onAuthEvent(new Message2(), out.toByteBuffers()[0], connection);
    }
}

/*
 * Converts between auth objects and wire form. encodeRequest puts user claims into a BER-encoded
 * body and infrastructure claims into the accompanying prolog. The decode methods fill fresh
 * objects from a buffer, and malformed data surfaces as IOException for the caller.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Pair;
import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class DefaultMessageCodec implements MessageCodec {
    @Override
    public Pair<Message2, Payload> encodeRequest(List<Claim> infrastructureClaims, List<UserClaim> userClaims) throws IOException {
        Preconditions.checkNotNull(userClaims, "userClaims");
        Preconditions.checkNotNull(infrastructureClaims, "infrastructureClaims");

        AuthRequest authRequest = new AuthRequest();
        // Only user claims go into the body; infrastructure claims travel in the prolog below.
        authRequest.getBody().getClaims().addAll(userClaims);

        Payload payload = new Payload();
        Encoder.encode(payload, authRequest);

        Message2 msg = new Message2();
        msg.setServiceId(0x4be);
        msg.setMessageType(197083);
        msg.setEncoding(Encoding.BER);
        // The prolog's length field is the encoded body size, so encoding must be finished first.
        msg.setLength(payload.size());

        msg.write(new ClaimsList(infrastructureClaims));

        return new Pair<>(msg, payload);
    }

    @Override
    public AuthEnvelope decodeResponse(ByteBuffer payload) throws IOException {
        Preconditions.checkNotNull(payload, "payload");

        AuthEnvelope response = new AuthEnvelope();
        Decoder.decode(payload, response);
        return response;
    }

    @Override
    public AuthEvent decodeEvent(ByteBuffer payload) throws IOException {
        Preconditions.checkNotNull(payload, "payload");

        AuthEvent event = new AuthEvent();
        Decoder.decode(payload, event);
        return event;
    }
}

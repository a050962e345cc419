/*
 * Turns claims into a prolog and body pair, and decodes responses and server events from buffers,
 * reporting malformed data as IOException.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.impl.infr.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public interface MessageCodec {
    Pair<Message2, Payload> encodeRequest(List<Claim> infrastructureClaims,
            List<UserClaim> userClaims) throws IOException;
    AuthEnvelope decodeResponse(ByteBuffer payload) throws IOException;
    AuthEvent decodeEvent(ByteBuffer payload) throws IOException;
}

/*
 * Part of the example's wiring, beside the TLS peer it plays: loads the example keystore, makes
 * the server-mode peer, and carries the bytes between two SslEngineWrappers in memory, as a
 * socket would.
 */
package com.zentaro.blpapi.stubs;

import com.zentaro.blpapi.impl.SslEngineWrapper;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.TrustManagerFactory;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

public final class TlsPeers {
    private TlsPeers() {
    }

    /** A context whose key and trust are the self-signed certificate in stubs/example-tls.p12. */
    public static SSLContext exampleContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs", "example-tls.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** The server end: a server-mode engine of the same context. */
    public static SslEngineWrapper server(SSLContext context) {
        SSLEngine engine = context.createSSLEngine();
        engine.setUseClientMode(false);
        return new SslEngineWrapper(engine);
    }

    /** Drives both ends until neither is handshaking. */
    public static void handshake(SslEngineWrapper client, SslEngineWrapper server) throws Exception {
        client.beginHandshake();
        server.beginHandshake();
        ByteBuffer toServer = ByteBuffer.allocate(0);
        ByteBuffer toClient = ByteBuffer.allocate(0);
        for (int round = 0; round < 1000; round++) {
            boolean moved = false;
            ByteBuffer[] c = step(client, toClient, toServer);
            moved |= c != null;
            if (c != null) {
                toClient = c[0];
                toServer = c[1];
            }
            ByteBuffer[] s = step(server, toServer, toClient);
            moved |= s != null;
            if (s != null) {
                toServer = s[0];
                toClient = s[1];
            }
            if (!moved) {
                if (busy(client) || busy(server)) {
                    throw new IllegalStateException("handshake stalled");
                }
                return;
            }
        }
        throw new IllegalStateException("handshake did not finish");
    }

    private static boolean busy(SslEngineWrapper end) {
        HandshakeStatus status = end.getHandshakeStatus();
        return status != HandshakeStatus.NOT_HANDSHAKING && status != HandshakeStatus.FINISHED;
    }

    /** One move of {@code end}: returns its inbound and outbound bytes after the move, or null for none. */
    private static ByteBuffer[] step(SslEngineWrapper end, ByteBuffer inbound, ByteBuffer outbound) throws Exception {
        switch (end.getHandshakeStatus()) {
            case NEED_TASK:
                for (Runnable task = end.getDelegatedTask(); task != null; task = end.getDelegatedTask()) {
                    task.run();
                }
                return new ByteBuffer[] {inbound, outbound};
            case NEED_WRAP:
                return new ByteBuffer[] {inbound, join(outbound, end.wrapHandshake().getBuffer())};
            case NEED_UNWRAP:
                if (!inbound.hasRemaining()) {
                    return null;
                }
                int before = inbound.remaining();
                end.unwrapOnce(inbound);
                return inbound.remaining() == before ? null : new ByteBuffer[] {inbound, outbound};
            default:
                return null;
        }
    }

    private static ByteBuffer join(ByteBuffer first, ByteBuffer second) {
        ByteBuffer joined = ByteBuffer.allocate(first.remaining() + second.remaining());
        joined.put(first).put(second).flip();
        return joined;
    }

    /** Sends {@code data} from one end and returns what the other end received. */
    public static byte[] send(SslEngineWrapper from, SslEngineWrapper to, byte[] data) throws Exception {
        ByteBuffer records = from.wrapAll(ByteBuffer.wrap(data)).getBuffer();
        ByteBuffer received = to.unwrapAll(records, ByteBuffer.allocate(64).flip()).getBuffer();
        byte[] bytes = new byte[received.remaining()];
        received.get(bytes);
        return bytes;
    }

    /** Closes both ends: each sends its close_notify and the other reads it. */
    public static void close(SslEngineWrapper client, SslEngineWrapper server) throws Exception {
        client.closeOutbound();
        server.unwrapOnce(client.wrapHandshake().getBuffer());
        server.closeOutbound();
        client.unwrapOnce(server.wrapHandshake().getBuffer());
    }
}

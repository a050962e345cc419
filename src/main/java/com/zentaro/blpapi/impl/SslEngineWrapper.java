/*
 * Drives an SSLEngine to wrap outgoing data and unwrap incoming data. It grows the output buffer
 * whenever the engine reports BUFFER_OVERFLOW, so one call can process all available input. Two
 * session-sized buffers, packetBuffer and appBuffer, are reused across calls and replaced when
 * they grow. wrapAll and wrapHandshake return a fresh exact-size copy of the bytes produced.
 * unwrapAll writes into a caller buffer and returns the possibly replaced buffer, while unwrapOnce
 * unwraps into the internal appBuffer. The rest pass straight through to the engine.
 */
package com.zentaro.blpapi.impl;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 *  A crude wrapper over <code>SSLEngine</code> class which provides unlimited-size
 * buffering for the <code>wrap</code> and <code>unwrap</code> operations.
 *
 * WARNING: The engine wrapper implementation is not reentrant.
 */
public class SslEngineWrapper {

    /**
     * Pairs an engine result with the buffer holding the output, which may be a larger replacement
     * for the buffer passed in.
     */
    public static final class WrapResult {
        private final SSLEngineResult result;
        private final ByteBuffer buffer;

        public WrapResult(SSLEngineResult result, ByteBuffer buffer) {
            this.result = result;
            this.buffer = buffer;
        }

        public SSLEngineResult getResult() {
            return result;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger("SslEngineWrapper");

    private final SSLEngine engine;
    private ByteBuffer packetBuffer;
    private ByteBuffer appBuffer;

    /**
     * Grows only when minCapacity exceeds the current capacity. The old buffer is flipped and its
     * written bytes copied, leaving the new one in write mode after them. For example, 100 bytes
     * in a 100-byte buffer with minCapacity 150 give a 150-byte buffer at position 100.
     */
    private ByteBuffer expandBuffer(ByteBuffer buffer, int minCapacity) {
        if (minCapacity > buffer.capacity()) {
            ByteBuffer expanded = ByteBuffer.allocate(minCapacity);
            buffer.flip();
            expanded.put(buffer);
            return expanded;
        }
        return buffer;
    }

    /**
     * Repeats wrap until the engine stops overflowing, each time adding one packet-buffer size
     * beyond the bytes already written; OK and CLOSED end the loop. BUFFER_UNDERFLOW is not a
     * valid wrap outcome, so it is thrown.
     */
    private WrapResult wrapLoop(ByteBuffer src, ByteBuffer dst) throws SSLException {
        ByteBuffer output = dst;

        while (true) {
            SSLEngineResult result = engine.wrap(src, output);
            LOG.debug("wrap status: %1$s", result.getStatus());
            LOG.debug("wrap handshake status: %1$s", result.getHandshakeStatus());
            switch (result.getStatus()) {
                case OK:
                case CLOSED:
                    return new WrapResult(result, output);
                case BUFFER_UNDERFLOW:
                    throw new IllegalStateException("SSLEngine.wrap returned BUFFER_UNDERFLOW");
                case BUFFER_OVERFLOW: {
                    int packetBufferSize = engine.getSession().getPacketBufferSize();
                    output = expandBuffer(output, output.position() + packetBufferSize);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown status of SSLEngine.wrap: " + result.getStatus());
            }
        }
    }

    /**
     * Like wrapLoop but grows by the application-buffer size. BUFFER_UNDERFLOW is returned rather
     * than thrown: it means src holds no complete record yet.
     */
    private WrapResult unwrapLoop(ByteBuffer src, ByteBuffer dst) throws SSLException {
        ByteBuffer output = dst;

        while (true) {
            SSLEngineResult result = engine.unwrap(src, output);
            LOG.debug("unwrap status: %1$s", result.getStatus());
            LOG.debug("unwrap handshake status: %1$s", result.getHandshakeStatus());
            switch (result.getStatus()) {
                case OK:
                case CLOSED:
                case BUFFER_UNDERFLOW:
                    return new WrapResult(result, output);
                case BUFFER_OVERFLOW: {
                    int applicationBufferSize = engine.getSession().getApplicationBufferSize();
                    output = expandBuffer(output, output.position() + applicationBufferSize);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown status of SSLEngine.unwrap: " + result.getStatus());
            }
        }
    }

    public SslEngineWrapper(SSLEngine engine) {
        super();
        this.engine = engine;

        SSLSession session = this.engine.getSession();
        // Starting sizes come from the session; the loops may later swap in larger buffers.
        this.packetBuffer = ByteBuffer.allocate(session.getPacketBufferSize());
        this.appBuffer = ByteBuffer.allocate(session.getApplicationBufferSize());
    }

    /**
     * Wraps src into the reused packetBuffer, repeating while input remains and the status is OK,
     * since one wrap may consume only part of src. Each grown buffer is stored back, so later
     * calls start at the larger size.
     */
    public WrapResult wrapAll(ByteBuffer src) throws SSLException {
        ByteBuffer buffer = packetBuffer;
        buffer.clear();

        WrapResult r = wrapLoop(src, buffer);
        SSLEngineResult result = r.getResult();

        buffer = r.getBuffer();
        packetBuffer = buffer;

        while (src.hasRemaining() && result.getStatus() == SSLEngineResult.Status.OK) {
            r = wrapLoop(src, buffer);
            result = r.getResult();
            buffer = r.getBuffer();
            packetBuffer = buffer;
        }

        buffer.flip();
        // Copies to a buffer sized exactly to the produced bytes and flips it for reading, so the
        // caller can keep it after packetBuffer is reused.
        ByteBuffer result_buffer = ByteBuffer.allocate(buffer.limit());
        result_buffer.put(buffer);
        result_buffer.flip();
        return new WrapResult(result, result_buffer);
    }

    public WrapResult unwrapAll(ByteBuffer src, ByteBuffer dst) throws SSLException {
        // Compacting expects dst in read mode on entry: unread plaintext moves to the front and
        // new output is appended after it.
        dst.compact();

        WrapResult r = unwrapLoop(src, dst);
        SSLEngineResult result = r.getResult();
        ByteBuffer buffer = r.getBuffer();

        // Unwraps repeatedly while src has bytes and the status stays OK, carrying forward any
        // grown buffer.
        while (src.hasRemaining() && result.getStatus() == SSLEngineResult.Status.OK) {
            r = unwrapLoop(src, buffer);
            result = r.getResult();
            buffer = r.getBuffer();
        }

        // The flip acts on the same object r holds, so the returned buffer is ready to read; if it
        // grew, it is no longer the caller's dst.
        buffer.flip();
        return r;
    }

    public WrapResult wrapHandshake() throws SSLException {
        appBuffer.clear();
        packetBuffer.clear();

        // With a cleared, empty appBuffer as input, wrap carries no application data, only what
        // the engine emits for the handshake.
        WrapResult r = wrapLoop(appBuffer, packetBuffer);
        packetBuffer = r.getBuffer();
        SSLEngineResult result = r.getResult();
        packetBuffer.flip();

        ByteBuffer result_buffer = ByteBuffer.allocate(packetBuffer.limit());
        result_buffer.put(packetBuffer);
        result_buffer.flip();
        return new WrapResult(result, result_buffer);
    }

    /**
     * Unwraps src into the cleared appBuffer and returns only the engine result. The assertion
     * expects no application data to be produced by this call.
     */
    public SSLEngineResult unwrapOnce(ByteBuffer src) throws SSLException {
        appBuffer.clear();

        WrapResult r = unwrapLoop(src, appBuffer);
        appBuffer = r.getBuffer();
        assert 0 == appBuffer.position();

        return r.getResult();
    }

    public void closeEngine() throws SSLException {
        engine.closeOutbound();
        engine.closeInbound();
    }

    public void closeOutbound() {
        engine.closeOutbound();
    }

    public void closeInbound() throws SSLException {
        engine.closeInbound();
    }

    public boolean isOutboundDone() {
        return engine.isOutboundDone();
    }

    public SSLEngineResult.HandshakeStatus getHandshakeStatus() {
        return engine.getHandshakeStatus();
    }

    public SSLSession getSession() {
        return engine.getSession();
    }

    public Runnable getDelegatedTask() {
        return engine.getDelegatedTask();
    }

    public void beginHandshake() throws SSLException {
        engine.beginHandshake();
    }

    public String[] getSupportedProtocols() {
        return engine.getSupportedProtocols();
    }
}

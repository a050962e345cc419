/*
 * Tests the TLS support. One test takes a client engine from DefaultSslEngineFactory, pairs it
 * with a TlsPeers server on the same context, handshakes, and checks TLSv1.2, data in both
 * directions and the close. The other tests set system properties for a while through withProperty
 * and check what TlsSettings derives from them.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.stubs.TlsPeers;
import org.junit.jupiter.api.Test;

import javax.net.ssl.SSLContext;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class TlsTest {

    @Test
    void theFactoryEngineHandshakesAndCarriesMoreThanOneBufferEachWay() throws Exception {
        SSLContext context = TlsPeers.exampleContext();
        SslEngineWrapper client = new DefaultSslEngineFactory(context).createEngine();
        SslEngineWrapper server = TlsPeers.server(context);
        TlsPeers.handshake(client, server);
        assertEquals("TLSv1.2", client.getSession().getProtocol());

        // Three application buffers' worth of data cannot fit into one buffer, so the transfer
        // must span several.
        byte[] data = new byte[3 * client.getSession().getApplicationBufferSize()];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 bytes, so a shifted or reordered chunk shows up as a
            // mismatch.
            data[i] = (byte) i;
        }
        assertArrayEquals(data, TlsPeers.send(client, server, data));
        // The reply is 7 bytes shorter, so its length is not a whole number of buffers.
        byte[] back = Arrays.copyOf(data, data.length - 7);
        assertArrayEquals(back, TlsPeers.send(server, client, back));
        TlsPeers.close(client, server);
        assertTrue(client.isOutboundDone() && server.isOutboundDone());
    }

    private static void withProperty(String name, String value, Runnable check) {
        String old = System.getProperty(name);
        System.setProperty(name, value);
        try {
            check.run();
        } finally {
            // System.setProperty rejects a null value, so a property that was absent is cleared
            // instead.
            if (old == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, old);
            }
        }
    }

    @Test
    void theProtocolFollowsTheJavaVersion() {
        withProperty("java.version", "1.6.0_45", () -> assertArrayEquals(new String[] {"TLSv1"}, TlsSettings.getTlsProtocols()));
        withProperty("java.version", "11.0.2", () -> assertTrue(TlsSettings.isTls12(TlsSettings.getDefaultTlsProtocol())));
    }

    @Test
    void revocationCheckingNeedsBothProperties() {
        withProperty("com.sun.net.ssl.checkRevocation", "true", () -> {
            // checkRevocation alone is not enough; enableCRLDP must also be set.
            assertFalse(TlsSettings.isRevocationCheckEnabled());
            withProperty("com.sun.security.enableCRLDP", "true", () -> assertTrue(TlsSettings.isRevocationCheckEnabled()));
            // The test expects only the lower-case "true" to count.
            withProperty("com.sun.security.enableCRLDP", "TRUE", () -> assertFalse(TlsSettings.isRevocationCheckEnabled()));
        });
    }
}

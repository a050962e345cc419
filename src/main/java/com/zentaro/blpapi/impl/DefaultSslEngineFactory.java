/*
 * Makes client-mode SSL engines from one SSLContext, restricts each to the protocols TlsSettings
 * returns, and wraps it in an SslEngineWrapper. Creation runs under a per-factory lock, so
 * concurrent callers create engines one at a time.
 */
package com.zentaro.blpapi.impl;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class DefaultSslEngineFactory implements SslEngineFactory {

    private static void configureEngine(SSLEngine engine) {
        // Client mode makes this side send the opening handshake message.
        engine.setUseClientMode(true);
        engine.setEnabledProtocols(TlsSettings.getTlsProtocols());
    }

    private final SSLContext sslContext;
    private final Object lock;

    public DefaultSslEngineFactory(SSLContext sslContext) {
        this.sslContext = sslContext;
        this.lock = new Object();
    }

    @Override
    public SslEngineWrapper createEngine() {
        synchronized (lock) {
            SSLEngine engine = sslContext.createSSLEngine();
            configureEngine(engine);
            return new SslEngineWrapper(engine);
        }
    }
}

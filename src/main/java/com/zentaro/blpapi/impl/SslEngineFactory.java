/*
 * Lets callers obtain a ready SslEngineWrapper without holding an SSLContext themselves.
 */
package com.zentaro.blpapi.impl;

public interface SslEngineFactory {
    SslEngineWrapper createEngine();
}

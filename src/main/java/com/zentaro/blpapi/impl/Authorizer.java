/*
 * Starts an authorization whose result is reported elsewhere.
 */
package com.zentaro.blpapi.impl;

public interface Authorizer {
    void authorize();
}

package com.zentaro.blpapi.impl;

/** The states a connection reports to a {@link SessionListener}. */
public enum ConnectionState {
    CONNECTION_UP, CONNECTION_DOWN, CONNECTION_TERMINATED
}

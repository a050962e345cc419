package com.zentaro.blpapi.impl;

/** The kinds of session events. */
public enum SessionEventType {
    SESSION_STARTED, SESSION_TERMINATED, SESSION_IO_ERROR
}

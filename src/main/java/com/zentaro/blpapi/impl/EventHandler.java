package com.zentaro.blpapi.impl;

/** Receives the session's events. */
public interface EventHandler {
    void onSessionEvent(SessionEvent event);
}

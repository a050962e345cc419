package com.zentaro.blpapi.impl;

/** The events a connector reports for a platform it started. */
public final class PlatformEvents {
    private PlatformEvents() {
    }

    public enum PlatformEventType {
        EVENT_CONNECTED, EVENT_FAILED, EVENT_TERMINATED
    }

    public interface PlatformEventCallback {
        void onEvent(PlatformEventType type, SessionEvent event);
    }
}

package com.zentaro.blpapi.impl;

/** Starts a session: its events go to the handler and its connection changes to the listener. */
public interface SessionController {
    /** Returns 0 on success, or the failing code. */
    int start(EventHandler eventHandler, SessionListener sessionListener);
}

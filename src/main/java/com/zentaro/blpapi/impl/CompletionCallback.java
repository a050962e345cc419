package com.zentaro.blpapi.impl;

/** Told when a piece of work has finished. */
@FunctionalInterface
public interface CompletionCallback {
    void onCompletion();
}

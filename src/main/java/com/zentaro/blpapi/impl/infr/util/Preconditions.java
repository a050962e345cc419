package com.zentaro.blpapi.impl.infr.util;

/** Argument and lock checks used throughout the implementation. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T obj, String name) {
        if (obj == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return obj;
    }

    public static void checkLockHeld(Object lock) {
        assert Thread.holdsLock(lock) : "lock must be held";
    }

    public static void checkLockNotHeld(Object lock) {
        assert !Thread.holdsLock(lock) : "lock must not be held";
    }

    /** Called before taking {@code lock}: the lock must not already be held by this thread. */
    public static void beforeLock(Object lock) {
        checkLockNotHeld(lock);
    }
}

package com.zentaro.blpapi.impl.infr.util;

/** Null check naming the argument, as {@link Preconditions#checkNotNull}. */
public final class a {
    private a() {
    }

    public static <T> T b(T obj, String name) {
        return Preconditions.checkNotNull(obj, name);
    }
}

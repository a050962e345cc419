/*
 * Pairs a handle with the session context it resolved to. invalid() gives InvalidHandle with a
 * null context, which the registry returns for an unknown handle.
 */
package com.zentaro.blpapi.impl;

public class ContextResult extends HandleResult
{
    private final SessionContext context;

    public ContextResult(Handle hnd, SessionContext context)
    {
        super(hnd);
        this.context = context;
    }

    public SessionContext getContext() {
        return context;
    }

    public static ContextResult invalid() {
        return new ContextResult(Handle.InvalidHandle, null);
    }
}

/*
 * Pairs a handle with the service names found for it. invalid() gives InvalidHandle with a null
 * list, which the registry returns for an unknown subscription handle.
 */
package com.zentaro.blpapi.impl;

import java.util.List;

public class EntriesResult extends HandleResult
{
    private final List<ServiceName> entries;

    public EntriesResult(Handle hnd, List<ServiceName> entries)
    {
        super(hnd);
        this.entries = entries;
    }

    public List<ServiceName> getEntries() {
        return entries;
    }

    public static EntriesResult invalid() {
        return new EntriesResult(Handle.InvalidHandle, null);
    }
}

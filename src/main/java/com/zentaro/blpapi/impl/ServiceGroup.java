package com.zentaro.blpapi.impl;

import java.util.List;

/** The endpoints of one service, one entry per point of presence, in the order they were recorded. */
public class ServiceGroup {

    /** The endpoints of a service at one point of presence. */
    public static class Entry {
        private final List<ServiceEndpoint> endpoints;

        public Entry(List<ServiceEndpoint> endpoints) {
            this.endpoints = endpoints;
        }

        public List<ServiceEndpoint> getEndpoints() {
            return endpoints;
        }
    }

    private final List<Entry> entries;

    public ServiceGroup(List<Entry> entries) {
        this.entries = entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public Entry get(int index) {
        return entries.get(index);
    }
}

package com.zentaro.blpapi.impl;

/** One session context through which a service is reached. */
public class ServiceEndpoint {
    private final SessionContext context;

    public ServiceEndpoint(SessionContext context) {
        this.context = context;
    }

    public SessionContext getContext() {
        return context;
    }
}

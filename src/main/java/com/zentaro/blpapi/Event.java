package com.zentaro.blpapi;

/** A unit of delivery: a type and the messages it carries. */
public abstract class Event {

    /** The kinds of events. */
    public enum EventType {
        ADMIN, SESSION_STATUS, SUBSCRIPTION_STATUS, SUBSCRIPTION_DATA, RESPONSE, PARTIAL_RESPONSE,
        SERVICE_STATUS, AUTHORIZATION_STATUS
    }

    public abstract EventType eventType();

    public abstract MessageIterator messageIterator();
}

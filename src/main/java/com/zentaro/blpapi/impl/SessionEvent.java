/*
 * Represents a session status event whose single message is named after its SessionEventType.
 * SESSION_STARTED is a shared instance for the start event.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Message;
import com.zentaro.blpapi.MessageIterator;
import com.zentaro.blpapi.Name;

import java.util.Collections;

/** A session status event with one message naming its type. */
public class SessionEvent extends PrintableEvent {
    public static final SessionEvent SESSION_STARTED = new SessionEvent(SessionEventType.SESSION_STARTED);

    private final SessionEventType type;

    public SessionEvent(SessionEventType type) {
        this.type = type;
    }

    public boolean isSessionStarted() {
        return type == SessionEventType.SESSION_STARTED;
    }

    @Override
    public EventType eventType() {
        return EventType.SESSION_STATUS;
    }

    @Override
    public MessageIterator messageIterator() {
        // Builds a new message with no elements on each call, named by the enum constant's name,
        // for example SESSION_IO_ERROR.
        Message message = new Message(Name.getName(type.name()), Collections.emptyList());
        return new MessageIterator(Collections.singletonList(message).iterator());
    }
}

/*
 * Wraps another iterator of messages and forwards hasNext and next to it unchanged, so it ends and
 * throws exactly when the wrapped iterator does.
 */
package com.zentaro.blpapi;

import java.util.Iterator;

/** Iterates over the messages of an event. */
public class MessageIterator implements Iterator<Message> {
    private final Iterator<Message> messages;

    public MessageIterator(Iterator<Message> messages) {
        this.messages = messages;
    }

    @Override
    public boolean hasNext() {
        return messages.hasNext();
    }

    @Override
    public Message next() {
        return messages.next();
    }
}

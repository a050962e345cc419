/*
 * Encodes a list as repeated nested messages under tag 0. Decoding builds a fresh element from the
 * factory for each tag 0 item. Subclasses expose items directly, so callers edit the very list
 * that encode writes.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A message that is a list of messages of one kind, each under tag 0. */
public class BerList<T extends BerMessage> implements BerMessage {
    private final Supplier<T> factory;
    protected List<T> items = new ArrayList<>();

    protected BerList(Supplier<T> factory) {
        this.factory = factory;
    }

    @Override
    public void encode(EncodeBuffer out) {
        // An empty list writes no bytes at all.
        out.writeMessages(0, items);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            if (in.next() == 0) {
                // decode appends, so decoding into a list that already holds items keeps them.
                items.add(in.readMessage(factory.get()));
            } else {
                in.skip();
            }
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}

package com.zentaro.blpapi;

import com.zentaro.blpapi.impl.IndentingWriter;
import com.zentaro.blpapi.impl.x;

import java.io.IOException;
import java.util.List;

/** A message of an event: its type and its top-level elements. */
public class Message {
    private final Name messageType;
    private final List<x> elements;

    public Message(Name messageType, List<x> elements) {
        this.messageType = messageType;
        this.elements = elements;
    }

    /** Writes the message type on a line of its own, then each element. */
    public void print(IndentingWriter writer) throws IOException {
        writer.beginLine();
        writer.write(messageType.toString());
        writer.endLine();
        for (x element : elements) {
            element.print(writer);
        }
    }
}

/*
 * An event that renders itself and each of its messages as nested, brace-delimited text indented
 * four spaces per level. It reports itself as not internal.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Event;
import com.zentaro.blpapi.Message;
import com.zentaro.blpapi.MessageIterator;

import java.io.IOException;
import java.io.StringWriter;

/**
 * An Event that knows how to pretty-print itself.
 */
public abstract class PrintableEvent extends Event {
    public boolean isInternal() {
        return false;
    }

    /**
     * Writes the event type, then one indented brace block per message filled by that message's
     * own print, then a closing brace. An IOException from the writer becomes a descriptive
     * string, so toString does not throw it.
     */
    public String toString() {
        StringWriter writer = new StringWriter();
        IndentingWriter pw = new IndentingWriter(writer, 4);
        MessageIterator iter;
        iter = messageIterator();

        String eventType = eventType().toString();

        try {
            pw.write(eventType);
            pw.write(" = {");
            pw.indent();
            while (iter.hasNext()) {
                Message message = iter.next();

                pw.beginLine();
                pw.write("{");
                pw.indent();
                message.print(pw);
                // Outdents before the closing brace so it lines up with the opening one.
                pw.outdent();

                pw.beginLine();
                pw.write("}");
                pw.endLine();
            }

            pw.outdent();

            pw.beginLine();
            pw.write("}");
            pw.endLine();

            return writer.toString();
        }
        catch (IOException e) {
            return "Cannot make string representation of '" +
                    eventType + "' event: " + e;
        }
    }
}

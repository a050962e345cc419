/*
 * Covers several small impl helpers. It checks indented rendering of events and the fallback text
 * when writing fails. It also checks how server attributes are read and which point of presence
 * they yield, case-insensitive names, and draining a PendingRequest's messages. The event helper
 * builds a RESPONSE PrintableEvent over a fixed message list, so toString output depends only on
 * the messages given.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.CorrelationID;
import com.zentaro.blpapi.Message;
import com.zentaro.blpapi.MessageIterator;
import com.zentaro.blpapi.Name;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PrintingTest {

    private static PrintableEvent event(Message... messages) {
        return new PrintableEvent() {
            @Override
            public EventType eventType() {
                return EventType.RESPONSE;
            }

            @Override
            public MessageIterator messageIterator() {
                // Each call builds a fresh iterator over the same messages, so the event can be
                // walked more than once.
                return new MessageIterator(List.of(messages).iterator());
            }
        };
    }

    @Test
    void anEventPrintsEachMessageInAnIndentedBlock() {
        // Each nesting level indents four spaces: the event name at column 0, each message brace
        // at 4 and the message name at 8.
        assertEquals("RESPONSE = {\n    {\n        First\n    }\n    {\n        Second\n    }\n}\n",
                event(new Message(Name.getName("First"), List.of()), new Message(Name.getName("Second"), List.of())).toString());
        // A SessionEvent prints under SESSION_STATUS, with its event type as the single message.
        assertEquals("SESSION_STATUS = {\n    {\n        SESSION_TERMINATED\n    }\n}\n",
                new SessionEvent(SessionEventType.SESSION_TERMINATED).toString());
    }

    @Test
    void aWriterFailureBecomesADescriptiveString() {
        Message failing = new Message(Name.getName("Broken"), List.of()) {
            @Override
            public void print(IndentingWriter writer) throws IOException {
                throw new IOException("disk gone");
            }
        };
        // The IOException thrown by print is caught inside toString and becomes this text, naming
        // the event type and the exception.
        assertEquals("Cannot make string representation of 'RESPONSE' event: java.io.IOException: disk gone",
                event(failing).toString());
    }

    @Test
    void serverAttributesReadTheFirstTrimmedValueAndFallBackForThePointOfPresence() {
        ServerAttributes attributes = new ServerAttributes();
        attributes.addAttribute("AIK_ENABLED", " 1 ");
        attributes.addAttribute("AIK_ENABLED", "0");
        attributes.addAttribute("CLUSTER_INSTANCE_ID", "cluster-7");
        // AIK_ENABLED has two values; the first one wins, with its surrounding spaces trimmed.
        assertEquals("1", attributes.getAttributeValue(ServerAttributes.AttributeName.e_AIK_ENABLED));
        assertNull(attributes.getAttributeValue(ServerAttributes.AttributeName.e_RDPAUTH_SUPPORTED));
        // Without ROUTER_ID, the point of presence falls back to CLUSTER_INSTANCE_ID; once
        // ROUTER_ID is added, it takes precedence.
        assertEquals(new ServiceName("cluster-7"), attributes.getPointOfPresenceId());
        attributes.addAttribute("ROUTER_ID", "pop-1");
        assertEquals(new ServiceName("pop-1"), attributes.getPointOfPresenceId());
        // ClusterInfo built from the same attributes gives the same pop-1, as a PointOfPresenceId.
        assertEquals(new PointOfPresenceId("pop-1"), new ClusterInfo(attributes).getPointOfPresenceId());
    }

    @Test
    void caseInsensitiveNamesCompareIgnoringCase() {
        CaseInsensitiveName price = new CaseInsensitiveName("Price");
        assertEquals(price, new CaseInsensitiveName("PRICE"));
        assertEquals(price.hashCode(), new CaseInsensitiveName("pRiCe").hashCode());
        // equals also accepts a plain String, compared ignoring case, while toString keeps the
        // original spelling.
        assertTrue(price.equals("PRICE"));
        assertNotEquals(price, new CaseInsensitiveName("Prices"));
        assertEquals("Price", price.toString());
    }

    @Test
    void drainMessagesHandsOutTheBatchAndLeavesTheListEmpty() {
        PendingRequest request = new PendingRequest(null, List.of(), new ServiceCriteria(null), null, null, null);
        request.pendingMessages.add(new PendingMessage());
        request.pendingMessages.add(new PendingMessage());
        // drainMessages returns the two queued messages and empties the request. The add after it
        // leaves the batch at 2, so the batch is a separate list.
        List<PendingMessage> batch = request.drainMessages();
        assertEquals(2, batch.size());
        assertTrue(request.isEmpty());
        request.pendingMessages.add(new PendingMessage());
        assertEquals(2, batch.size());
        // The constructor gives the request a correlation id that differs from a
        // default-constructed one, even with null arguments.
        assertNotNull(request.correlationId);
        assertNotEquals(new CorrelationID(), request.correlationId);
    }
}

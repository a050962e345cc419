/*
 * Carries what one subscription request needs while it waits: correlation id, identity, items,
 * criteria, delivery targets and callbacks, plus a list of messages gathered for it. Code in the
 * package appends to pendingMessages directly. drainMessages takes them all out in one batch and
 * leaves the list empty.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.CorrelationID;
import com.zentaro.blpapi.impl.infr.util.Statistics;

import java.util.ArrayList;
import java.util.List;

public class PendingRequest {

    final CorrelationID correlationId;
    final Identity identity;
    final ServiceCriteria criteria;
    final List<SubscriptionItem> subscriptions;
    final EventQueue queue;
    final SubscriptionSink sink;
    final SubscriptionStatusHandler statusHandler;
    final SubscriptionController.MessageCallback messageCallback;
    final Statistics stats = new Statistics();

    /**
     * Package-visible and mutable; isEmpty and drainMessages read it.
     */
    final List<PendingMessage> pendingMessages = new ArrayList<>();

    /**
     * Shorter form for requests without an identity or queue: both go to the main constructor as
     * null, with the arguments reordered to match its signature.
     */
    PendingRequest(CorrelationID correlationID,
                   List<SubscriptionItem> subscriptions,
                   ServiceCriteria criteria,
                   SubscriptionSink sink,
                   SubscriptionStatusHandler statusHandler,
                   SubscriptionController.MessageCallback messageCallback) {
        this(correlationID, null, subscriptions,
             criteria, null, statusHandler, messageCallback, sink
        );
    }

    /**
     * @param correlationID cid to tie request to a Subscription; a new one is created if <code>null</code>
     * @param identity identity used for this request
     * @param subscriptions list of Subscription items to subscribe to
     * @param criteria service criteria for this request
     * @param queue event queue for this request; may be <code>null</code>
     * @param statusHandler callback to handle subscription failure/success
     * @param messageCallback callback to handle message
     */
    PendingRequest(CorrelationID correlationID,
                   Identity identity,
                   List<SubscriptionItem> subscriptions, ServiceCriteria criteria,
                   EventQueue queue,
                   SubscriptionStatusHandler statusHandler,
                   SubscriptionController.MessageCallback messageCallback,
                   SubscriptionSink sink) {
        // A fresh CorrelationID replaces a null one, so correlationId is non-null after
        // construction.
        this.correlationId = (correlationID == null) ? new CorrelationID() :
                correlationID;
        this.identity = identity;
        this.subscriptions = subscriptions;
        this.criteria = criteria;
        this.queue = queue;
        this.statusHandler = statusHandler;
        this.messageCallback = messageCallback;
        this.sink = sink;
    }

    public boolean isEmpty() {
        return pendingMessages.size() == 0;
    }

    public List<PendingMessage> drainMessages() {
        List<PendingMessage> messages;
        // Copies before clearing, so the caller owns the returned list and later additions do not
        // appear in it.
        messages = new ArrayList<>(pendingMessages);
        pendingMessages.clear();
        return messages;
    }

    @Override
    public String toString() {
        // Starts from the identity hash code; the cid part follows because the constructor always
        // sets correlationId.
        String ret = "" + this.hashCode(); // default
        if (this.correlationId != null) {
            ret += " cid: " + this.correlationId;
        }
        return ret;
    }
}

package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.CorrelationID;

import java.nio.ByteBuffer;

/** Sends an authorization request, a prolog and its body, and hands each reply to the handler. */
public interface RequestProvider {

    /** Receives a reply or the failure of a request. */
    @FunctionalInterface
    interface ResponseHandler {
        void onResponse(PlatformConnector.RequestStatus status, Message2 prolog, ByteBuffer payload, ResponseMessage response);
    }

    void sendRequest(ResponseHandler handler, Message2 prolog, Payload payload, CorrelationID correlationId, Connection connection);
}

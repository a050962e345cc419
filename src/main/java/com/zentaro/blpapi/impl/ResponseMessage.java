package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.CorrelationID;

/** Identifies the reply to a request by the request's correlation id. */
public class ResponseMessage {
    private final CorrelationID correlationId;

    public ResponseMessage(CorrelationID correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public String toString() {
        return "requestId=" + correlationId;
    }
}

package com.zentaro.blpapi.impl;

/** What a request is sent in the name of; the connector hands it back with the reply. */
public interface RequestContext {
}

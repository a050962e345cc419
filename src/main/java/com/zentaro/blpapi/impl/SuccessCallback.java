/*
 * Receives a successful authorization's payload and its response message.
 */
package com.zentaro.blpapi.impl;

import java.util.function.BiConsumer;

@FunctionalInterface
public interface SuccessCallback extends BiConsumer<AuthPayload, ResponseMessage> {
}

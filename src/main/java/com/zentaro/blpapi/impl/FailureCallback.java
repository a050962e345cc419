/*
 * Receives a failed authorization's error and response, possibly null.
 */
package com.zentaro.blpapi.impl;

import java.util.function.BiConsumer;

@FunctionalInterface
public interface FailureCallback extends BiConsumer<ErrorInfo, ResponseMessage> {
}

package com.zentaro.blpapi.impl;

/** How a registration stage ended. */
public enum RegistrationStatus {
    SUCCESS, PARTIAL_SUCCESS, FAILED_TO_SEND, INVALID_RESPONSE_TYPE, DECODING_FAILED, REQUEST_FAILED
}

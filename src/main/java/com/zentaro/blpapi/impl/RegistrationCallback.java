package com.zentaro.blpapi.impl;

/** Told how each stage of a registration ended; {@code parts} names the stage or the parts registered. */
@FunctionalInterface
public interface RegistrationCallback {
    void onComplete(RegistrationStatus status, ServiceError error, int parts, ResponseMessage response);
}

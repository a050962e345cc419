package com.zentaro.blpapi.impl;

/** The reply (1275) to a subscription service registration. */
public class RegisterSubscriptionServiceResponse extends StatusResponse {
}

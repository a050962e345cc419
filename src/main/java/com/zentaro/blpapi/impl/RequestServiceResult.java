package com.zentaro.blpapi.impl;

/** The outcome of registering one part of a request service. */
public class RequestServiceResult extends StatusResponse {
}

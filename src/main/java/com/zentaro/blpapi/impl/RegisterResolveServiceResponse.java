package com.zentaro.blpapi.impl;

/** The reply (1277) to a resolve service registration. */
public class RegisterResolveServiceResponse extends StatusResponse {
}

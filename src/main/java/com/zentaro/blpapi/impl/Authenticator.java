package com.zentaro.blpapi.impl;

/** The endpoint that authenticates a connection. */
public class Authenticator {
}

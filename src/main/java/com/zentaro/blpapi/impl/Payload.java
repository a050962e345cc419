package com.zentaro.blpapi.impl;

/** {@link EncodeBuffer} under the name the authorization code uses. */
public class Payload extends EncodeBuffer {
}

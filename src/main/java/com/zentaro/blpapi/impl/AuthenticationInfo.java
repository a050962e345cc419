package com.zentaro.blpapi.impl;

/** Who a connected server authenticated this client as. */
public class AuthenticationInfo {
}

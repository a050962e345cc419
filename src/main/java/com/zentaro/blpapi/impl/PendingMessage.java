package com.zentaro.blpapi.impl;

/** A message held for a request until it can be delivered. */
public class PendingMessage {
}

package com.zentaro.blpapi.impl;

/** A queue that a request's events are delivered to instead of the session's handler. */
public class EventQueue {
}

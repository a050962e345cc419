package com.zentaro.blpapi.impl;

/** The services a new platform is created to offer; handed on to the connector unread. */
public class ServiceDefinition {
}

package com.zentaro.blpapi.impl;

/** One service code to deregister (0). */
public class DeregisterServiceEntry extends ServicePart {
}

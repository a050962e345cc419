package com.zentaro.blpapi.impl.infr.util;

/** Per-request statistics holder; nothing is recorded in it yet. */
public class Statistics {
}

package com.zentaro.blpapi.impl;

/** One item of a subscription request. */
public class SubscriptionItem {
}

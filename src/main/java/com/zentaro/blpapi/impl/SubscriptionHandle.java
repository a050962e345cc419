package com.zentaro.blpapi.impl;

/** The handle of a subscription. */
public interface SubscriptionHandle extends Handle {
}

package com.zentaro.blpapi.impl;

import java.util.ArrayList;

/** Items attached to every registration request: {@link SubscriptionItem}s, none by default. */
public final class MessageDefaults {
    @SuppressWarnings("rawtypes")
    public static ArrayList extraItems = new ArrayList();

    private MessageDefaults() {
    }
}

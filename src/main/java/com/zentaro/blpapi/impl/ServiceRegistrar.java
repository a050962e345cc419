package com.zentaro.blpapi.impl;

/** Registers services with the platform and withdraws them. */
public interface ServiceRegistrar {
    /** Sends the first registration request; returns 0 when it was sent, nonzero otherwise. */
    int registerService(Identity identity, ServiceCriteria criteria, ServiceRegistrationOptions options,
            RegistrationCallback callback, Connection connection);

    void deregisterService(Identity identity, int parts, Connection connection);

    void sendSubServiceCodeStatus(int serviceCode, SubServiceCodeSet subServiceCodes, Connection connection);
}

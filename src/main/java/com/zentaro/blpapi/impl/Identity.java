package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A service to register: its name, its subscription service code, its resolve codes for
 * subscribers and publishers, and its operations, each with its own service code.
 */
public class Identity {

    /** An operation of a service and the service code it is served under. */
    public static class Operation {
        private final String name;
        private final Integer serviceCode;

        public Operation(String name, Integer serviceCode) {
            this.name = name;
            this.serviceCode = serviceCode;
        }

        public Integer getServiceCode() {
            return serviceCode;
        }

        @Override
        public String toString() {
            return name + "(" + serviceCode + ")";
        }
    }

    private final String name;
    private final int serviceCode;
    private final Integer subscriberResolveCode;
    private final Integer publisherResolveCode;
    private final List<Operation> operations = new ArrayList<>();
    private final List<ServiceCriteria> serviceCriteria = new ArrayList<>();

    public Identity(String name, int serviceCode, Integer subscriberResolveCode, Integer publisherResolveCode) {
        this.name = name;
        this.serviceCode = serviceCode;
        this.subscriberResolveCode = subscriberResolveCode;
        this.publisherResolveCode = publisherResolveCode;
    }

    public Identity addOperation(String operationName, int operationServiceCode) {
        operations.add(new Operation(operationName, operationServiceCode));
        return this;
    }

    public String name() {
        return name;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public Integer getSubscriberResolveCode() {
        return subscriberResolveCode;
    }

    public Integer getPublisherResolveCode() {
        return publisherResolveCode;
    }

    public int numOperations() {
        return operations.size();
    }

    public Operation getOperation(int index) {
        return operations.get(index);
    }

    /** Records criteria under which the service registered. */
    public synchronized void addServiceCriteria(ServiceCriteria criteria) {
        serviceCriteria.add(criteria);
    }
}

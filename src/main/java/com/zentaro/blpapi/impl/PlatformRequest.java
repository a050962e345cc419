package com.zentaro.blpapi.impl;

/** The types of a request to create a platform or to send on one. */
public final class PlatformRequest {
    private PlatformRequest() {
    }

    /** What a new platform is created from. */
    public static class PlatformRequestBuilder {
        private PlatformConfig platformConfig;
        private ServiceDefinition serviceDefinition;

        public PlatformRequestBuilder setPlatformConfig(PlatformConfig platformConfig) {
            this.platformConfig = platformConfig;
            return this;
        }

        public PlatformRequestBuilder setServiceDefinition(ServiceDefinition serviceDefinition) {
            this.serviceDefinition = serviceDefinition;
            return this;
        }

        public PlatformConfig getPlatformConfig() {
            return platformConfig;
        }
    }

    /** The kind of a request sent on a platform. */
    public enum RequestFlag {
        REGISTER_REQUEST
    }

    /** Called when a request gets no reply in time. */
    public interface ResponseCallback {
        void onTimeout(RequestContext context);
    }
}

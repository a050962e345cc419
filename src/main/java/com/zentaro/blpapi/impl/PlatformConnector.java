/*
 * Transport used by PlatformController and by request senders. It creates, starts and stops
 * platform connections identified by ConnectionHandle, and reports cluster info, configuration and
 * connection counts for them. It also sends encoded requests and messages on a chosen Connection,
 * with replies going to a ResponseHandler and out-of-band messages to a registered
 * OutOfBandHandler.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.SessionOptions;
import com.zentaro.blpapi.impl.infr.util.Pair;
import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;

public interface PlatformConnector {
    /**
     * Status passed to ResponseHandler.onResponse for each reply to a request, or for its failure.
     */
    enum RequestStatus {
        FINAL_RESPONSE,
        PARTIAL_RESPONSE,
        TIMEOUT,
        IO_ERROR,
        ERROR_COMM,
        AUTH_FAILURE,
        SEND_FAILURE
    }

    /**
     * Plain mutable holder of connection settings with no validation; the numbers are zero and the
     * references null until set.
     */
    class ConnectionParams {
        private SessionOptions.ClientMode clientMode;
        private String hostName;
        private Authenticator endpoint;
        private int maxRetries;
        private int retryIntervalMs;
        private int maxPendingRequests;
        private int bufferSize;

        public SessionOptions.ClientMode getClientMode() {
            return clientMode;
        }
        public void setClientMode(SessionOptions.ClientMode clientMode) {
            this.clientMode = clientMode;
        }
        public String getHostName() {
            return hostName;
        }
        public void setHostName(String hostName) {
            this.hostName = hostName;
        }
        public Authenticator getEndpoint() {
            return endpoint;
        }
        public void setEndpoint(Authenticator endpoint) {
            this.endpoint = endpoint;
        }
        public int getMaxRetries() {
            return maxRetries;
        }
        public void setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
        }
        public int getRetryIntervalMs() {
            return retryIntervalMs;
        }
        public void setRetryIntervalMs(int retryIntervalMs) {
            this.retryIntervalMs = retryIntervalMs;
        }
        public int getMaxPendingRequests() {
            return maxPendingRequests;
        }
        public void setMaxPendingRequests(int maxPendingRequests) {
            this.maxPendingRequests = maxPendingRequests;
        }
        public int getBufferSize() {
            return bufferSize;
        }
        public void setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
        }
    }

    interface OutOfBandHandler {
        boolean onOutofBandMessage(Message2 message, ByteBuffer byteBuffer, Connection ctx);
    }

    void setOutOfBandHandler(OutOfBandHandler oobHandler);

    ConnectionHandle createPlatform(PlatformRequest.PlatformRequestBuilder builder);

    /**
     * PlatformController.start treats a nonzero return as failure and hands it back to its caller.
     */
    int startPlatforms();

    int stopPlatforms();

    RequestEncoder getMessageEncoder();


    interface ResponseHandler{
        boolean onResponse(RequestStatus requestStatus, Message2 message, ByteBuffer payload, RequestEncoder encoder, ResponseMessage responseMessage);
    }

    void sendRequest(
            RequestEncoder encoder,
            Message2 header,
            ByteBuffer[] addlBuf,
            RequestContext rc,
            ResponseHandler responseHandler,
            PlatformRequest.RequestFlag reqFlag,
            PlatformRequest.ResponseCallback onTimeout,
            Connection ctx
    ) throws ProtocolException, IOException;

    void sendRequestWithoutCallback(
            RequestEncoder encoder,
            Message2 header,
            ByteBuffer[] addlBuf,
            RequestContext rc,
            ResponseHandler responseHandler,
            PlatformRequest.RequestFlag reqFlag,
            Connection ctx
    ) throws IOException;

    void sendEncodedMessage(RequestEncoder encoder, Connection ctx) throws IOException;

    void sendMessage(Message2 header, ByteBuffer[] addlBuf, Connection ctx) throws IOException;

    List<ConnectionHandle> getPlatforms();

    List<String> getPlatformNames();

    /**
     * PlatformController calls this for the first connected platform, and again with a replacement
     * when the primary terminates.
     */
    void setPrimary(Connection ctx);

    /**
     * PlatformController treats 0 as success and any other value as a failed start; the callback
     * receives that platform's later connected, failed and terminated events.
     */
    int startPlatform(ConnectionHandle handle, PlatformEvents.PlatformEventCallback platformEventCallback, int connectTimeout);

    void stopPlatform(ConnectionHandle handle);

    Connection getConnection(ConnectionHandle handle);

    PlatformConfig getPlatformConfig(ConnectionHandle handle);

    ClusterInfo getClusterInfo(Connection ctx);

    /**
     * Resolves ctx to its handle; a null ctx fails the precondition check instead of reaching
     * getPlatformConfig.
     */
    default PlatformConfig getContextConfig(Connection ctx){
        Preconditions.checkNotNull(ctx, "ctx");
        return getPlatformConfig(ctx.getHandle());
    }

    InetSocketAddress getRemoteAddress(Connection ctx);

    int getEndpointCount();

    /**
     * PlatformController reads first as the number of connected endpoints and second as the total
     * when it logs connectivity.
     */
    Pair<Integer, Integer> getConnectionCounts();

    boolean isConnected(Connection ctx);

    PointOfPresenceId getPopId(Connection ctx);

    /**
     * PlatformController uses this to move an existing platform to a new host and port while
     * keeping its previous options.
     */
    void setPlatformConfig(ConnectionHandle platformId, PlatformConfig platformConfig);
}

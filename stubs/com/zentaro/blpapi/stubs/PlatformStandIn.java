/*
 * STAND-IN for the remote market-data platform server, which cannot be had here. It plays the
 * server in-process: it keeps the platforms it is given, connects them (or refuses a host it is
 * told to refuse), reports each host's server attributes as its ClusterInfo, and answers
 * registration requests by decoding them and applying them to its own registry of service codes.
 */
package com.zentaro.blpapi.stubs;

import com.zentaro.blpapi.CorrelationID;
import com.zentaro.blpapi.impl.*;
import com.zentaro.blpapi.impl.infr.util.Pair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformStandIn implements PlatformConnector {
    private static final int ALREADY_REGISTERED = 1;

    private final Map<ConnectionHandle, PlatformConfig> platforms = new HashMap<>();
    private final List<ConnectionHandle> order = new ArrayList<>();
    private final Map<ConnectionHandle, PlatformEvents.PlatformEventCallback> connected = new HashMap<>();
    private final Map<String, ServerAttributes> attributesByHost = new HashMap<>();
    private final Set<String> refusedHosts = new HashSet<>();
    private final Map<Integer, String> registeredCodes = new TreeMap<>();
    private final Map<Integer, SubServiceCodeStatusEntry> subServiceCodes = new HashMap<>();
    private final RequestEncoder encoder = new RequestEncoder();
    private final ExecutorService events = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "PlatformStandIn");
        thread.setDaemon(true);
        return thread;
    });
    private Connection primary;
    private boolean running;

    /** Makes every connection to {@code host} fail. */
    public synchronized void refuse(String host) {
        refusedHosts.add(host);
    }

    /** The attributes a server at {@code host} announces when a connection to it is made. */
    public synchronized ServerAttributes serverAttributes(String host) {
        return attributesByHost.computeIfAbsent(host, h -> new ServerAttributes());
    }

    /** The service codes registered now, with the service that holds each. */
    public synchronized Map<Integer, String> registeredCodes() {
        return new TreeMap<>(registeredCodes);
    }

    /** The sub-service codes last reported for a service code, or null. */
    public synchronized SubServiceCodeStatusEntry subServiceCodes(int serviceCode) {
        return subServiceCodes.get(serviceCode);
    }

    public synchronized Connection getPrimary() {
        return primary;
    }

    @Override
    public void setOutOfBandHandler(OutOfBandHandler oobHandler) {
    }

    @Override
    public synchronized ConnectionHandle createPlatform(PlatformRequest.PlatformRequestBuilder builder) {
        ConnectionHandle handle = new ConnectionHandle(order.size() + 1, 1);
        order.add(handle);
        platforms.put(handle, builder.getPlatformConfig());
        return handle;
    }

    @Override
    public synchronized int startPlatforms() {
        running = true;
        return 0;
    }

    @Override
    public int stopPlatforms() {
        List<ConnectionHandle> handles;
        synchronized (this) {
            running = false;
            handles = new ArrayList<>(connected.keySet());
        }
        for (ConnectionHandle handle : handles) {
            stopPlatform(handle);
        }
        return 0;
    }

    @Override
    public RequestEncoder getMessageEncoder() {
        return encoder;
    }

    @Override
    public synchronized int startPlatform(ConnectionHandle handle, PlatformEvents.PlatformEventCallback callback, int connectTimeout) {
        PlatformConfig config = platforms.get(handle);
        if (!running || config == null) {
            return -1;
        }
        boolean refused = refusedHosts.contains(config.host);
        if (!refused) {
            connected.put(handle, callback);
        }
        events.execute(() -> callback.onEvent(
                refused ? PlatformEvents.PlatformEventType.EVENT_FAILED : PlatformEvents.PlatformEventType.EVENT_CONNECTED,
                new SessionEvent(refused ? SessionEventType.SESSION_IO_ERROR : SessionEventType.SESSION_STARTED)));
        return 0;
    }

    @Override
    public void stopPlatform(ConnectionHandle handle) {
        PlatformEvents.PlatformEventCallback callback;
        synchronized (this) {
            callback = connected.remove(handle);
        }
        if (callback != null) {
            events.execute(() -> callback.onEvent(PlatformEvents.PlatformEventType.EVENT_TERMINATED,
                    new SessionEvent(SessionEventType.SESSION_TERMINATED)));
        }
    }

    @Override
    public void sendRequest(RequestEncoder encoder, Message2 header, ByteBuffer[] body, RequestContext rc,
            ResponseHandler handler, PlatformRequest.RequestFlag flag, PlatformRequest.ResponseCallback onTimeout,
            Connection ctx) throws IOException {
        sendRequestWithoutCallback(encoder, header, body, rc, handler, flag, ctx);
    }

    /** Decodes a registration request, applies it and answers with the matching reply. */
    @Override
    public void sendRequestWithoutCallback(RequestEncoder encoder, Message2 header, ByteBuffer[] body, RequestContext rc,
            ResponseHandler handler, PlatformRequest.RequestFlag flag, Connection ctx) throws IOException {
        BerMessage reply;
        int replyType = header.getTypeId() + 1;
        switch (header.getTypeId()) {
            case 1274: {
                RegisterServiceRequest request = new RegisterServiceRequest();
                MessageDecoder.decode(body[0], request);
                reply = statusReply(new RegisterSubscriptionServiceResponse(), register(request.getServiceCode(), request.getServiceName()));
                break;
            }
            case 1276: {
                RegisterResolveServiceRequest request = new RegisterResolveServiceRequest();
                MessageDecoder.decode(body[0], request);
                reply = statusReply(new RegisterResolveServiceResponse(), register(request.getServiceCode(), "resolve"));
                break;
            }
            case 1278: {
                RegisterRequestServiceRequest request = new RegisterRequestServiceRequest();
                MessageDecoder.decode(body[0], request);
                RegisterRequestServiceResponse response = new RegisterRequestServiceResponse();
                for (ServicePart part : request.getParts()) {
                    RequestServiceResult result = new RequestServiceResult();
                    result.setStatus(register(part.getServiceCode(), "request"));
                    addResult(response, result);
                }
                reply = response;
                break;
            }
            default:
                throw new ProtocolException("unexpected request type " + header.getTypeId());
        }
        Payload out = new Payload();
        MessageEncoder.encode(out, reply);
        Message2 replyHeader = new Message2(Message2.RESPONSE_CLASS_ID, Message2.REQUEST_TYPE_ID, (short) replyType, 0);
        replyHeader.setLength(out.size());
        handler.onResponse(RequestStatus.FINAL_RESPONSE, replyHeader, out.toByteBuffers()[0], encoder,
                new ResponseMessage(new CorrelationID()));
    }

    @SuppressWarnings("unchecked")
    private static void addResult(RegisterRequestServiceResponse response, RequestServiceResult result) {
        response.getResults().add(result);
    }

    private static StatusResponse statusReply(StatusResponse reply, ResponseStatus status) {
        reply.setStatus(status);
        return reply;
    }

    private synchronized ResponseStatus register(int serviceCode, String owner) {
        String holder = registeredCodes.get(serviceCode);
        if (holder != null) {
            return new ResponseStatus(ALREADY_REGISTERED, "Service code " + serviceCode + " is already registered by "
                    + holder, "REGISTRATION", "DUPLICATE_CODE", "");
        }
        registeredCodes.put(serviceCode, owner);
        return new ResponseStatus();
    }

    /** Applies a deregistration (1264) or a sub-service code status (1273). */
    @Override
    public synchronized void sendMessage(Message2 header, ByteBuffer[] body, Connection ctx) throws IOException {
        if (header.getTypeId() == 1264) {
            DeregisterServiceRequest request = new DeregisterServiceRequest();
            MessageDecoder.decode(body[0], request);
            for (DeregisterServiceEntry entry : request.getEntries()) {
                registeredCodes.remove(entry.getServiceCode());
            }
        } else if (header.getTypeId() == 1273) {
            SubServiceCodeStatusRequest request = new SubServiceCodeStatusRequest();
            MessageDecoder.decode(body[0], request);
            for (SubServiceCodeStatusEntry entry : request.getEntries()) {
                subServiceCodes.put(entry.getServiceCode(), entry);
            }
        } else {
            throw new ProtocolException("unexpected message type " + header.getTypeId());
        }
    }

    @Override
    public void sendEncodedMessage(RequestEncoder encoder, Connection ctx) {
        throw new UnsupportedOperationException("not used by the library");
    }

    @Override
    public synchronized List<ConnectionHandle> getPlatforms() {
        return new ArrayList<>(order);
    }

    @Override
    public synchronized List<String> getPlatformNames() {
        List<String> names = new ArrayList<>();
        for (ConnectionHandle handle : order) {
            names.add(platforms.get(handle).toString());
        }
        return names;
    }

    @Override
    public synchronized void setPrimary(Connection ctx) {
        primary = ctx;
    }

    @Override
    public Connection getConnection(ConnectionHandle handle) {
        return new Connection(handle);
    }

    @Override
    public synchronized PlatformConfig getPlatformConfig(ConnectionHandle handle) {
        return platforms.get(handle);
    }

    @Override
    public synchronized ClusterInfo getClusterInfo(Connection ctx) {
        return new ClusterInfo(serverAttributes(platforms.get(ctx.getHandle()).host));
    }

    @Override
    public synchronized InetSocketAddress getRemoteAddress(Connection ctx) {
        PlatformConfig config = platforms.get(ctx.getHandle());
        return InetSocketAddress.createUnresolved(config.host, config.port);
    }

    @Override
    public synchronized int getEndpointCount() {
        return order.size();
    }

    @Override
    public synchronized Pair<Integer, Integer> getConnectionCounts() {
        return new Pair<>(connected.size(), order.size());
    }

    @Override
    public synchronized boolean isConnected(Connection ctx) {
        return connected.containsKey(ctx.getHandle());
    }

    @Override
    public PointOfPresenceId getPopId(Connection ctx) {
        return getClusterInfo(ctx).getPointOfPresenceId();
    }

    @Override
    public synchronized void setPlatformConfig(ConnectionHandle platformId, PlatformConfig platformConfig) {
        platforms.put(platformId, platformConfig);
    }
}

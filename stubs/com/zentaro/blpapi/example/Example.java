/*
 * The library's start: wires the real classes together against the stand-ins in stubs/ and runs
 * each feature once, printing what came back.
 */
package com.zentaro.blpapi.example;

import com.zentaro.blpapi.InvalidConversionException;
import com.zentaro.blpapi.Message;
import com.zentaro.blpapi.MessageIterator;
import com.zentaro.blpapi.Name;
import com.zentaro.blpapi.impl.*;
import com.zentaro.blpapi.stubs.PlatformStandIn;
import com.zentaro.blpapi.stubs.SelfDescribingPayloadWriter;
import com.zentaro.blpapi.stubs.SignInStandIn;
import com.zentaro.blpapi.stubs.TlsPeers;

import javax.net.ssl.SSLContext;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Example {
    private static final LoggerFactory LOGGERS = new LoggerFactory();
    private static final TaskScheduler SCHEDULER = new TaskScheduler();

    public static void main(String[] args) throws Exception {
        PlatformStandIn platform = new PlatformStandIn();
        Connection connection = platforms(platform);
        registration(platform, connection);
        authorization(platform, connection);
        subscriptions(connection);
        SelfDescribingEventElementImpl quote = selfDescribing();
        printing(quote);
        tls();
    }

    private static Connection platforms(PlatformStandIn platform) throws Exception {
        System.out.println("== Platform connections");
        ServerAttributes alpha = platform.serverAttributes("alpha.example");
        alpha.addAttribute("ROUTER_ID", "pop-east");
        alpha.addAttribute("AIK_ENABLED", "1");
        alpha.addAttribute("AIK_REQUIRED_LEVEL", "1");
        platform.refuse("beta.example");
        for (String host : List.of("alpha.example", "beta.example")) {
            platform.createPlatform(new PlatformRequest.PlatformRequestBuilder()
                    .setPlatformConfig(new PlatformConfig(host, 8194, Map.of())));
        }
        ExecutorService dispatcher = Executors.newSingleThreadExecutor();
        BlockingQueue<SessionEvent> events = new LinkedBlockingQueue<>();
        PlatformController controller = new PlatformController(platform, SCHEDULER, dispatcher,
                new SubscriptionRouter(), new RoutingTable(), 0, 1000, 50, true, new ServiceDefinition(), 2, LOGGERS);
        controller.start(events::add, (conn, state) -> System.out.println("listener: " + conn + " " + state));
        System.out.print("handler: " + events.poll(5, TimeUnit.SECONDS));
        System.out.println("primary: " + platform.getPrimary());
        Connection east = controller.getConnectionForPop(new PointOfPresenceId("pop-east"));
        System.out.println("connection for pop-east: " + east);
        controller.stop();
        Thread.sleep(200);
        dispatcher.shutdown();
        return east;
    }

    private static void registration(PlatformStandIn platform, Connection connection) {
        System.out.println("== Service registration");
        ServiceRegistrationManager registrar = new ServiceRegistrationManager(platform, LOGGERS);
        Identity service = new Identity("//example/refdata", 0x1001, 0x2001, 0x2002)
                .addOperation("ReferenceDataRequest", 0x3001)
                .addOperation("HistoricalDataRequest", 0x3002);
        ServiceRegistrationOptions options = new ServiceRegistrationOptions();
        options.setPartsToRegister(2 | 8 | 0x10 | 4);
        options.setGroupId("group-a");
        options.setPriority(5);
        options.addSubServiceCodeRange(100, 199, 1);
        RegistrationCallback print = (status, error, parts, response) ->
                System.out.println("registration: " + status + " parts=" + parts + (error.isError() ? " " + error : ""));
        registrar.registerService(service, new ServiceCriteria(null), options, print, connection);
        System.out.println("registered codes: " + platform.registeredCodes());
        System.out.println("registering again:");
        registrar.registerService(service, new ServiceCriteria(null), options, print, connection);
        registrar.deregisterService(service, options.getPartsToRegister(), connection);
        System.out.println("after deregistration: " + platform.registeredCodes());
        registrar.sendSubServiceCodeStatus(0x1001, new SubServiceCodeSet(
                List.of(new SubServiceCodeRange(100, 149, 1)), List.of(new SubServiceCode(175))), connection);
        SubServiceCodeStatusEntry status = platform.subServiceCodes(0x1001);
        System.out.println("sub-service code status: ranges=" + status.getRangeList() + " codes=" + status.getCodeList());
    }

    private static void authorization(PlatformStandIn platform, Connection connection) throws Exception {
        System.out.println("== AIK authorization");
        SignInStandIn signIn = new SignInStandIn();
        signIn.knowToken("token-alice");
        DefaultMessageCodec codec = new DefaultMessageCodec();
        AuthorizerFactory factory = (conn, retries, infrastructureClaims, userClaims, onSuccess, onFailure) ->
                new ConnectionAuthorizer(signIn, codec, conn, retries, infrastructureClaims, userClaims, onSuccess, onFailure, LOGGERS);
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        AuthCallback print = (result, response, error) -> results.add(result + (error == null ? "" : " " + error));

        DefaultPrologAppenderRegistry prologs = new DefaultPrologAppenderRegistry();
        AikAuthManager alice = new AikAuthManager(factory, codec, SCHEDULER, platform, prologs, LOGGERS);
        alice.start("token-alice", print);
        alice.onConnectionUp(connection, () -> { });
        System.out.println("known token: " + results.poll(5, TimeUnit.SECONDS));
        Message2 prolog = new Message2();
        prologs.appendProlog(prolog, connection);
        BerReader reader = new BerReader(prolog.getProlog());
        int tag = reader.next();
        ClaimsList claims = reader.readMessage(new ClaimsList());
        System.out.println("next prolog: tag " + tag + " " + claims);

        AikAuthManager mallory = new AikAuthManager(factory, codec, SCHEDULER, platform, new DefaultPrologAppenderRegistry(), LOGGERS);
        mallory.start("token-mallory", print);
        mallory.onConnectionUp(connection, () -> { });
        System.out.println("unknown token: " + results.poll(5, TimeUnit.SECONDS));

        signIn.failNextRequest();
        AikAuthManager retried = new AikAuthManager(factory, codec, SCHEDULER, platform, new DefaultPrologAppenderRegistry(), LOGGERS);
        retried.start("token-alice", print);
        retried.onConnectionUp(connection, () -> { });
        System.out.println("after a retryable error: " + results.poll(10, TimeUnit.SECONDS));

        signIn.revoke(alice, connection, claims.getClaims().get(0).getValue(), "Token revoked by administrator");
        System.out.println("revoked: " + results.poll(5, TimeUnit.SECONDS));
    }

    private static void subscriptions(Connection connection) {
        System.out.println("== Subscriptions and context choice");
        PointOfPresenceId eastPop = new PointOfPresenceId("pop-east");
        SessionContext east1 = new SessionContext(connection, eastPop);
        SessionContext east2 = new SessionContext(new Connection(new ConnectionHandle(3, 1)), eastPop);
        SessionContext west = new SessionContext(new Connection(new ConnectionHandle(4, 1)), new PointOfPresenceId("pop-west"));
        ServiceAvailabilityMap map = new ServiceAvailabilityMap();
        map.add(east1, 42);
        map.add(east2, 42);
        map.add(west, 42);
        SubscriptionRegistry registry = new SubscriptionRegistry(map,
                notification -> System.out.println("listener: activated " + notification.getHandles()));
        SubscriptionHandle any = registry.subscribe(new ServiceCriteria(null), 42);
        SubscriptionHandle westOnly = registry.subscribe(new ServiceCriteria(new PointOfPresenceId("pop-west")), 42);
        registry.notifyService(east1, 42, true);
        System.out.println(any + " context: " + registry.getContextResult(any).getContext()
                + " entries: " + registry.getEntriesResult(any).getEntries());
        System.out.println(westOnly + " context: " + registry.getContextResult(westOnly).getContext());
        registry.unsubscribe(westOnly);
        System.out.println("after unsubscribe: " + registry.getContextResult(westOnly).getHandle());

        ContextCache single = new SingleContextCache(map);
        ContextCache roundRobin = new RoundRobinServiceCache(map);
        for (int i = 0; i < 3; i++) {
            System.out.println("single: " + single.lookup(42, null) + "  round-robin: " + roundRobin.lookup(42, null));
        }
        SessionContext pinned = single.lookup(42, null);
        map.remove(pinned, 42);
        single.evict(42);
        System.out.println("single after " + pinned + " is withdrawn: " + single.lookup(42, null));
    }

    private static SelfDescribingEventElementImpl selfDescribing() {
        System.out.println("== Self-describing event");
        ao schema = new ao(Name.getName("Quote"), 0)
                .add(new ao(Name.getName("active"), 1))
                .add(new ao(Name.getName("size"), 2))
                .add(new ao(Name.getName("price"), 3))
                .add(new ao(Name.getName("symbol"), 4))
                .add(new ao(Name.getName("tradeDate"), 5))
                .add(new ao(Name.getName("lastUpdate"), 6));
        ByteBuffer payload = new SelfDescribingPayloadWriter()
                .bool(1, true).int32(2, 500).float64(3, 101.25).string(4, "ZEN")
                .date(5, 20261224).datetimeTz(6, 1798189200, 250, 60).int32(99, 7)
                .build();
        SelfDescribingEventElementImpl quote = new SelfDescribingEventElementImpl(schema, new gl(payload), payload);
        System.out.println("active = " + quote.getElementAsBool("active") + " / " + quote.getElementAsString("active"));
        System.out.println("size = " + quote.getElementAsInt32("size") + " / " + quote.getElementAsString("size"));
        System.out.println("price = " + quote.getElementAsFloat64("price") + " / " + quote.getElementAsString("price"));
        System.out.println("symbol = " + quote.getElementAsString("symbol"));
        System.out.println("tradeDate = " + quote.getElementAsDate("tradeDate") + " / " + quote.getElementAsString("tradeDate"));
        System.out.println("lastUpdate = " + quote.getElementAsDatetime("lastUpdate") + " / " + quote.getElementAsString("lastUpdate"));
        try {
            quote.getElementAsDatetime("symbol");
        } catch (InvalidConversionException e) {
            System.out.println("symbol as a datetime: " + e.getMessage());
        }
        return quote;
    }

    private static void printing(SelfDescribingEventElementImpl quote) {
        System.out.println("== Event printing, server attributes, value types");
        List<Message> messages = List.of(new Message(Name.getName("QuoteUpdate"), List.of(quote)),
                new Message(Name.getName("Heartbeat"), List.of()));
        PrintableEvent event = new PrintableEvent() {
            @Override
            public EventType eventType() {
                return EventType.SUBSCRIPTION_DATA;
            }

            @Override
            public MessageIterator messageIterator() {
                return new MessageIterator(messages.iterator());
            }
        };
        System.out.print(event);
        ServerAttributes attributes = new ServerAttributes();
        attributes.addAttribute("AIK_ENABLED", "1");
        attributes.addAttribute("AIK_ENABLED", "0");
        attributes.addAttribute("AIK_REQUIRED_LEVEL", "  2  ");
        attributes.addAttribute("CLUSTER_INSTANCE_ID", "cluster-7");
        System.out.println("AIK_ENABLED = " + attributes.getAttributeValue(ServerAttributes.AttributeName.e_AIK_ENABLED));
        System.out.println("AIK_REQUIRED_LEVEL = [" + attributes.getAttributeValue(ServerAttributes.AttributeName.e_AIK_REQUIRED_LEVEL) + "]");
        System.out.println("point of presence = " + attributes.getPointOfPresenceId());
        CaseInsensitiveName price = new CaseInsensitiveName("Price");
        CaseInsensitiveName upper = new CaseInsensitiveName("PRICE");
        System.out.println(price + " equals " + upper + ": " + price.equals(upper) + ", equals \"pRiCe\": " + price.equals("pRiCe"));
    }

    private static void tls() throws Exception {
        System.out.println("== TLS");
        SSLContext context = TlsPeers.exampleContext();
        SslEngineWrapper client = new DefaultSslEngineFactory(context).createEngine();
        SslEngineWrapper server = TlsPeers.server(context);
        TlsPeers.handshake(client, server);
        System.out.println("negotiated " + client.getSession().getProtocol() + " " + client.getSession().getCipherSuite());
        byte[] request = new byte[40_000];
        Arrays.fill(request, (byte) 'q');
        byte[] reply = new byte[40_000];
        Arrays.fill(reply, (byte) 'r');
        byte[] atServer = TlsPeers.send(client, server, request);
        byte[] atClient = TlsPeers.send(server, client, reply);
        System.out.println("server received " + atServer.length + " bytes: " + new String(atServer, 0, 10, StandardCharsets.US_ASCII) + "...");
        System.out.println("client received " + atClient.length + " bytes: " + new String(atClient, 0, 10, StandardCharsets.US_ASCII) + "...");
        TlsPeers.close(client, server);
        System.out.println("closed: client " + client.isOutboundDone() + ", server " + server.isOutboundDone());
    }
}

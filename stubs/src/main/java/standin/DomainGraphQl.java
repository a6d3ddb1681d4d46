package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quavetor.conmon.quavetor.DdmEnrolmentConfigControl;
import com.quavetor.conmon.quavetor.QuavetorMessage;
import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherResult;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stands in for the GraphQL service of the domain manager of {@link DapiDomainHandlerNatives}
 * and for the enrolment it does with the devices. While a session is logged in, the service
 * answers HTTP POSTs of {@code application/json} GraphQL requests at
 * {@code http://127.0.0.1:<graphqlPort>/graphql} ("graphqlPort" of the "domainManager" entry,
 * else a free port) that carry {@code Authorization: dapi <graphqlApiKey>} (the entry's
 * "graphqlApiKey"; a manager without one offers no GraphQL); other requests are refused (401
 * without the key, 405 other than a POST, 415 other than JSON, 400 a body that is no request).
 * graphql-java parses, checks and runs the requests on the schema below, its introspection
 * included; the service's own part is the query {@code domains} and the mutation
 * {@code PendingEnrolmentAdd}, which records a device (by its instance id) as pending in a domain
 * of the manager (by its uuid), or answers an error for an unknown domain or device or a device
 * already enrolled. A device with a pending enrolment that takes an enrolment configuration
 * naming this manager (its address and the device port) joins that domain, in either order: it
 * is enrolled there from then on, so the discoverers move it out of the ad-hoc domain.
 */
final class DomainGraphQl {

    private static final String PATH = "/graphql";

    /** The reply type of an enrolment configuration. */
    private static final int ENROL_CONFIG_STATUS = 65287;

    /** The service's schema: the query and mutation it answers and their types. */
    private static final String SCHEMA = """
        type Query {
          "The managed domains of the manager."
          domains: [Domain!]!
        }
        "A managed domain."
        type Domain {
          "The domain's uuid, 32 hex digits."
          id: ID!
          name: String!
          "The user's role in it."
          role: String
        }
        type Mutation {
          "Records a device as pending enrolment in a domain; it joins the domain once it takes its enrolment configuration."
          PendingEnrolmentAdd(input: PendingEnrolmentAddInput!): PendingEnrolmentAddPayload!
        }
        "A device to enrol and the domain it is to join."
        input PendingEnrolmentAddInput {
          name: String!
          ipAddress: String
          "Device id (16 hex digits) : process id."
          instanceId: String!
          "The uuid of the domain."
          domainId: ID!
          fqdnSupported: Boolean
          manfId: String
          manfName: String
          modelId: String
          modelName: String
          platformId: String
          platformName: String
          swVersion: String
          deviceUuid: String
        }
        type PendingEnrolmentAddPayload {
          ok: Boolean!
          "A name the device must be given to prove that the user owns it; none is asked."
          proveOwnership: String
        }
        """;

    private static final GraphQL GRAPHQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
        new SchemaParser().parse(SCHEMA), RuntimeWiring.newRuntimeWiring()
            .type("Query", t -> t.dataFetcher("domains", env -> domains()))
            .type("Mutation", t -> t.dataFetcher("PendingEnrolmentAdd", DomainGraphQl::pendingEnrolmentAdd))
            .build())).build();

    /** Writes answers with their null members, as GraphQL answers them, and quotes unescaped. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A request body: query, operation name and variables. */
    private static final Type REQUEST = new TypeToken<Map<String, Object>>() { }.getType();

    private static HttpServer sServer;
    private static String sKey;
    /** The logged-in sessions; the service runs while there is one. */
    private static final Set<Object> sSessions = new HashSet<>();

    /** The devices with a pending enrolment and the domain each is to join. */
    private static final Map<Network.Device, DanteDomainInfo> sPending = new IdentityHashMap<>();
    /** The enrolment configuration each device took last. */
    private static final Map<Network.Device, DdmEnrolmentConfigControl> sConfigs = new IdentityHashMap<>();

    private DomainGraphQl() {
    }

    private static JsonObject manager() {
        JsonObject json = Network.get().json();
        return json.has("domainManager") ? json.getAsJsonObject("domainManager") : new JsonObject();
    }

    /** A session logged in: the service runs from now on, if the manager has a key. */
    static synchronized void open(Object session) {
        sSessions.add(session);
        JsonObject m = manager();
        if (sServer != null || !m.has("graphqlApiKey")) {
            return;
        }
        int port = m.has("graphqlPort") ? m.get("graphqlPort").getAsInt() : 0;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext(PATH, DomainGraphQl::serve);
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "domain manager GraphQL");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
            sKey = m.get("graphqlApiKey").getAsString();
        } catch (IOException e) {
            System.err.println("domain manager GraphQL service: port " + port + ": " + e);
        }
    }

    /** A session ended: the service stops when none is left. */
    static synchronized void close(Object session) {
        sSessions.remove(session);
        if (sSessions.isEmpty() && sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** The service's URL while it runs, else null. */
    static synchronized String url() {
        return sServer != null ? "http://127.0.0.1:" + sServer.getAddress().getPort() + PATH : null;
    }

    /** The key requests must carry while the service runs, else null. */
    static synchronized String apiKey() {
        return sServer != null ? sKey : null;
    }

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String key = apiKey();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, refusal("Only POST requests are answered."));
            } else if (key == null || !("dapi " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, refusal("The API key is missing or wrong."));
            } else if (type == null || !type.matches("(?i)application/json\\s*(;.*)?")) {
                reply(exchange, 415, refusal("Requests are application/json."));
            } else {
                ExecutionInput input;
                try {
                    Map<String, Object> request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), REQUEST);
                    input = ExecutionInput.newExecutionInput()
                        .query((String) request.get("query"))
                        .operationName((String) request.get("operationName"))
                        .variables(request.get("variables") instanceof Map<?, ?> v ? (Map<String, Object>) v : Map.of())
                        .build();
                } catch (RuntimeException e) {
                    reply(exchange, 400, refusal("The body is no GraphQL request."));
                    return;
                }
                reply(exchange, 200, GRAPHQL.execute(input).toSpecification());
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> refusal(String message) {
        return Map.of("errors", List.of(Map.of("message", message)));
    }

    /** The managed domains the manager offers. */
    private static List<Map<String, Object>> domains() {
        List<Map<String, Object>> domains = new ArrayList<>();
        for (DanteDomainInfo info : DapiDomainHandlerNatives.offered()) {
            if (info.getUuid().isManagedDomain()) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", info.getUuid().toString().toLowerCase());
                d.put("name", info.getName());
                d.put("role", info.getRole());
                domains.add(d);
            }
        }
        return domains;
    }

    /** The instance id of a device as enrolments name it: device id in hex, a colon, process id. */
    private static String instanceId(Network.Device d) {
        StringBuilder out = new StringBuilder();
        for (byte b : d.mDeviceId) {
            out.append(String.format("%02x", b));
        }
        return out.append(':').append(d.mProcessId).toString();
    }

    /** An answer of the mutation that is the error message alone. */
    private static DataFetcherResult<Object> refused(DataFetchingEnvironment env, String message) {
        return DataFetcherResult.newResult().error(GraphqlErrorBuilder.newError(env).message(message).build()).build();
    }

    private static Object pendingEnrolmentAdd(DataFetchingEnvironment env) {
        Map<String, Object> input = env.getArgument("input");
        String domainId = (String) input.get("domainId");
        DanteDomainInfo domain = null;
        for (DanteDomainInfo info : DapiDomainHandlerNatives.offered()) {
            if (info.getUuid().isManagedDomain() && info.getUuid().toString().equalsIgnoreCase(domainId)) {
                domain = info;
            }
        }
        if (domain == null) {
            return refused(env, "Domain \"" + domainId + "\" not found.");
        }
        String instanceId = (String) input.get("instanceId");
        Network.Device device = null;
        for (Network.Device d : Network.get().devices()) {
            if (instanceId(d).equalsIgnoreCase(instanceId)) {
                device = d;
            }
        }
        if (device == null) {
            return refused(env, "Device \"" + input.get("name") + "\" (" + instanceId + ") not found.");
        }
        DanteDomainUuid now = DapiDomainHandlerNatives.domainOf(device);
        if (now == null || now.isManagedDomain()) {
            return refused(env, "Device \"" + device.mName + "\" is already enrolled in a domain.");
        }
        synchronized (DomainGraphQl.class) {
            sPending.put(device, domain);
        }
        join(device);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("ok", true);
        payload.put("proveOwnership", null);
        return payload;
    }

    /**
     * Device d takes an enrolment configuration: it can when it can enrol (the enrol capability
     * when it reports one, else firmware 4 or later) and is not locked.
     */
    static ConmonDevices.Answer enrolConfig(Network.Device d, ConmonDevices.State s, DdmEnrolmentConfigControl msg) {
        int caps = ConmonDevices.capabilities(d);
        int major = d.mJson.has("firmware") ? d.mJson.getAsJsonArray("firmware").get(0).getAsInt() : 4;
        if ((caps & 0x800) != 0 ? (caps & 0x1000) == 0 : major < 4) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        if (s.mLocked) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_POLICY, null, null);
        }
        synchronized (DomainGraphQl.class) {
            sConfigs.put(d, msg);
        }
        return new ConmonDevices.Answer(0, new QuavetorMessage(DapiFactoryNatives.MESSAGE_VERSION, ENROL_CONFIG_STATUS, 0),
            () -> join(d));
    }

    /**
     * Device d joins the domain of its pending enrolment once the enrolment configuration it took
     * names this manager (its host, and the port devices enrol at).
     */
    private static void join(Network.Device d) {
        DanteDomainInfo domain;
        DdmEnrolmentConfigControl config;
        synchronized (DomainGraphQl.class) {
            domain = sPending.get(d);
            config = sConfigs.get(d);
        }
        if (domain == null || config == null || config.getPort() != DapiDomainHandlerNatives.DEVICE_PORT) {
            return;
        }
        String host = manager().has("host") ? manager().get("host").getAsString() : "";
        boolean named = config.getFqdn() != null ? config.getFqdn().equalsIgnoreCase(host)
            : config.getIpAddress() != null && config.getIpAddress().toString().equals(
                host.equalsIgnoreCase("localhost") ? "127.0.0.1" : host);
        if (!named) {
            return;
        }
        synchronized (ConmonDevices.class) {
            ConmonDevices.State s = ConmonDevices.state(d);
            s.mDomain = domain.getUuid().toString();
            s.mEnrolled = true;
        }
        synchronized (DomainGraphQl.class) {
            sPending.remove(d);
            sConfigs.remove(d);
        }
        AbstractDapiDiscovererNatives.enrolmentChanged();
    }
}

package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavetor.dante.DanteDomainCapabilities;
import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.net.HostnamePortAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiDomainHandler} together with the
 * domain manager server it talks to, described by the "domainManager" section of the network
 * file: host (127.0.0.1 or localhost only), port, user, password, the user's role, token,
 * identity and the domains it offers. No connection is opened. Identify succeeds only for that
 * host and port (else connection refused, or not found for another host name); a login succeeds
 * only with that user and password (else the policy error) or that token (else not connected).
 * After a login the domains are offered, the ad-hoc domain among them, and one may be made
 * active; a logout returns to the ad-hoc domain. The discoverers the program sets no domain for
 * browse the active domain. A device is enrolled in the domain its entry's "domain" names (by name
 * or uuid of the manager's domains) until its domain configuration is cleared; one without that
 * key is in the ad-hoc domain until an enrolment of the manager's GraphQL service
 * ({@link DomainGraphQl}, whose URL and key the handler gives while logged in) moves it. State
 * changes reach the program through {@code _onEvent} on the event thread.
 * The first parameter is the declaring class.
 */
public final class DapiDomainHandlerNatives {

    private static final int STATE_DISCOVERING = 1;
    private static final int STATE_DISCONNECTED = 2;
    private static final int STATE_IDENTIFYING = 3;
    private static final int STATE_IDENTIFIED = 4;
    private static final int STATE_CONNECTING = 5;
    private static final int STATE_CONNECTED = 6;

    /** _onEvent flags: state changed, available domains changed. */
    private static final int EVENT_STATE = 2;
    private static final int EVENT_DOMAINS = 8;

    /** AUD_ERR_NOTFOUND, AUD_ERR_POLICY, AUD_ERR_CONNREFUSED, AUD_ERR_NOTCONN. */
    private static final int ERR_NOT_FOUND = 11;
    private static final int ERR_POLICY = 14;
    private static final int ERR_CONN_REFUSED = 25;
    private static final int ERR_NOT_CONNECTED = 42;

    static final int DEVICE_PORT = 8000;

    /** How long a discovery looks before it ends. */
    private static final long DISCOVERY_MS = 1000;

    private static final DanteDomainCapabilities ALL_ALLOWED = new DanteDomainCapabilities(new byte[0], new byte[0]);

    private static final class Handler {
        volatile int mState = STATE_DISCONNECTED;
        volatile String mHost = "";
        volatile int mPort = 8443;
        volatile int mLastError;
        volatile DanteDomainInfo[] mDomains = new DanteDomainInfo[0];
        volatile DanteDomainUuid mActive = IDanteDomainConstants.DOMAIN_UUID_ADHOC;
    }

    private static final Map<Long, Handler> sHandlers = new ConcurrentHashMap<>();

    private DapiDomainHandlerNatives() {
    }

    private static Handler handler(long handle) {
        return sHandlers.computeIfAbsent(handle, h -> new Handler());
    }

    /** The "domainManager" section of the network file, empty when there is none. */
    private static JsonObject manager() {
        JsonObject json = Network.get().json();
        return json.has("domainManager") ? json.getAsJsonObject("domainManager") : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isLoopback(String host) {
        return "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host);
    }

    /** The active domain of the domain handler, the ad-hoc domain while there is none. */
    static DanteDomainUuid activeDomain() {
        for (Handler h : sHandlers.values()) {
            return h.mActive;
        }
        return IDanteDomainConstants.DOMAIN_UUID_ADHOC;
    }

    /**
     * The domain device d is enrolled in: the manager's domain its "domain" key names by name or
     * uuid while its enrolment lasts, else the ad-hoc domain; null for a domain the manager does
     * not offer, which no discoverer browses.
     */
    static DanteDomainUuid domainOf(Network.Device d) {
        String domain;
        boolean enrolled;
        synchronized (ConmonDevices.class) {
            domain = ConmonDevices.state(d).mDomain;
            enrolled = ConmonDevices.state(d).mEnrolled;
        }
        if (domain == null || !enrolled) {
            return IDanteDomainConstants.DOMAIN_UUID_ADHOC;
        }
        for (DanteDomainInfo info : offered()) {
            if (info.getUuid().isManagedDomain()
                && (domain.equals(info.getName()) || domain.equalsIgnoreCase(info.getUuid().toString()))) {
                return info.getUuid();
            }
        }
        return null;
    }

    /** The domains the manager offers, the same objects each time. */
    private static DanteDomainInfo[] sOffered;

    static synchronized DanteDomainInfo[] offered() {
        if (sOffered == null) {
            List<DanteDomainInfo> out = new ArrayList<>();
            JsonObject m = manager();
            String userRole = m.has("role") ? m.get("role").getAsString() : "";
            // the manager offers the ad-hoc domain too, so that the user can return to it
            out.add(new DanteDomainInfo(IDanteDomainConstants.DOMAIN_UUID_ADHOC, IDanteDomainHandler.UNMANAGED_DOMAIN,
                userRole, ALL_ALLOWED));
            if (m.has("domains")) {
                for (JsonElement e : m.getAsJsonArray("domains")) {
                    JsonObject d = e.getAsJsonObject();
                    String role = d.has("role") ? d.get("role").getAsString() : userRole;
                    out.add(new DanteDomainInfo(DanteDomainUuid.parseHex(d.get("uuid").getAsString()),
                        d.get("name").getAsString(), role, ALL_ALLOWED));
                }
            }
            sOffered = out.toArray(new DanteDomainInfo[0]);
        }
        return sOffered;
    }

    /** Makes the change and tells the program (_onEvent with flags and error), on the event thread. */
    private static void post(long handle, int flags, int error, Runnable change) {
        Loop.post(handle, () -> {
            change.run();
            Callbacks.callStatic("com.quavetor.dapi.DapiDomainHandler", "_onEvent", handle, flags, error);
        });
    }

    /** Logs in: connecting now, connected with the domains offered a loop turn later. */
    private static int login(long handle) {
        Handler h = handler(handle);
        h.mState = STATE_CONNECTING;
        post(handle, EVENT_STATE | EVENT_DOMAINS, 0, () -> {
            h.mDomains = offered();
            DomainGraphQl.open(h);
            h.mState = STATE_CONNECTED;
        });
        return 0;
    }

    private static int refuse(long handle, int error) {
        Handler h = handler(handle);
        h.mLastError = error;
        post(handle, EVENT_STATE, error, () -> h.mState = STATE_DISCONNECTED);
        return error;
    }

    /** Ends h's session: no domains offered, back to the ad-hoc domain, which the discoverers follow. */
    private static void disconnect(Handler h) {
        h.mState = STATE_DISCONNECTED;
        DomainGraphQl.close(h);
        h.mDomains = new DanteDomainInfo[0];
        h.mActive = IDanteDomainConstants.DOMAIN_UUID_ADHOC;
        AbstractDapiDiscovererNatives.activeDomainChanged();
    }

    /**
     * Ends every logged-in session as a manager that goes away does, so that a test can make the
     * connection drop; the manager takes a new login at once.
     */
    public static void dropConnections() {
        sHandlers.forEach((handle, h) -> {
            if (h.mState == STATE_CONNECTED) {
                post(handle, EVENT_STATE | EVENT_DOMAINS, 0, () -> disconnect(h));
            }
        });
    }

    static int nConnect(Class<?> self, long handle, String username, String password) {
        Handler h = handler(handle);
        if (h.mState != STATE_IDENTIFIED) {
            return ERR_NOT_CONNECTED;
        }
        JsonObject m = manager();
        String user = text(m, "user");
        String pass = text(m, "password");
        if (user == null || pass == null || !user.equals(username) || !pass.equals(password)) {
            return refuse(handle, ERR_POLICY);
        }
        return login(handle);
    }

    static long nCreate(Class<?> self, long dapi, long selectable) {
        long h = Handles.next();
        handler(h);
        return h;
    }

    static void nDelete(Class<?> self, long handle) {
        Loop.drop(handle);
        sHandlers.remove(handle);
    }

    static void nDisconnect(Class<?> self, long handle) {
        Handler h = handler(handle);
        Loop.drop(handle);
        disconnect(h);
    }

    static Object nGetActiveDomain(Class<?> self, long handle) {
        return handler(handle).mActive;
    }

    static Object nGetActiveDomainCapabilities(Class<?> self, long handle) {
        return ALL_ALLOWED;
    }

    static Object nGetAvailableDomains(Class<?> self, long handle) {
        return handler(handle).mDomains;
    }

    static Object nGetDdmAddress(Class<?> self, long handle) {
        Handler h = handler(handle);
        return new HostnamePortAddress(h.mHost, h.mPort);
    }

    static int nGetDevicePort(Class<?> self, long handle) {
        return DEVICE_PORT;
    }

    static String nGetEnrolmentFqdnIpAddress(Class<?> self, long handle) {
        return null;
    }

    static String nGetEnrolmentFqdnUrl(Class<?> self, long handle) {
        return null;
    }

    static String nGetEnrolmentIpAddress(Class<?> self, long handle) {
        return null;
    }

    static String nGetGraphQlApiKey(Class<?> self, long handle) {
        return handler(handle).mState == STATE_CONNECTED ? DomainGraphQl.apiKey() : null;
    }

    static String nGetGraphQlUrl(Class<?> self, long handle) {
        return handler(handle).mState == STATE_CONNECTED ? DomainGraphQl.url() : null;
    }

    static String nGetIdentity(Class<?> self, long handle) {
        return text(manager(), "identity");
    }

    static int nGetLastError(Class<?> self, long handle) {
        return handler(handle).mLastError;
    }

    static int nGetState(Class<?> self, long handle) {
        return handler(handle).mState;
    }

    static int nGetVerifySource(Class<?> self, long handle) {
        JsonObject m = manager();
        return m.has("verifySource") ? m.get("verifySource").getAsInt() : 0;
    }

    static String nGetWebLoginUrl(Class<?> self, long handle) {
        return null;
    }

    static int nIdentify(Class<?> self, long handle) {
        Handler h = handler(handle);
        JsonObject m = manager();
        String host = text(m, "host");
        int port = m.has("port") ? m.get("port").getAsInt() : -1;
        boolean sameHost = host != null && isLoopback(host)
            && (host.equalsIgnoreCase(h.mHost) || (isLoopback(h.mHost)));
        if (!sameHost) {
            // only the loopback manager exists; another name is not resolved, another address refuses
            h.mLastError = h.mHost.isEmpty() || !h.mHost.matches("[0-9.:]+") ? ERR_NOT_FOUND : ERR_CONN_REFUSED;
            return h.mLastError;
        }
        if (h.mPort != port) {
            h.mLastError = ERR_CONN_REFUSED;
            return h.mLastError;
        }
        h.mLastError = 0;
        h.mState = STATE_IDENTIFYING;
        post(handle, EVENT_STATE, 0, () -> h.mState = STATE_IDENTIFIED);
        return 0;
    }

    static int nLoginWithToken(Class<?> self, long handle, String token) {
        Handler h = handler(handle);
        if (h.mState != STATE_IDENTIFIED) {
            return ERR_NOT_CONNECTED;
        }
        String known = text(manager(), "token");
        if (known == null || !known.equals(token)) {
            return refuse(handle, ERR_NOT_CONNECTED);
        }
        return login(handle);
    }

    static void nSetActiveDomain(Class<?> self, long handle, Object domainUuid) {
        Handler h = handler(handle);
        if (IDanteDomainConstants.DOMAIN_UUID_ADHOC.equals(domainUuid)) {
            h.mActive = IDanteDomainConstants.DOMAIN_UUID_ADHOC;
        }
        for (DanteDomainInfo info : h.mDomains) {
            if (info.getUuid().equals(domainUuid)) {
                h.mActive = info.getUuid();
            }
        }
        AbstractDapiDiscovererNatives.activeDomainChanged();
    }

    static void nSetDdmAddress(Class<?> self, long handle, String address, int port) {
        Handler h = handler(handle);
        h.mHost = address != null ? address : "";
        h.mPort = port;
    }

    static void nStartDiscovery(Class<?> self, long handle, int networkInterfaceIdx) {
        Handler h = handler(handle);
        h.mState = STATE_DISCOVERING;
        JsonObject m = manager();
        String host = text(m, "host");
        boolean found = host != null && isLoopback(host) && m.has("port");
        int port = found ? m.get("port").getAsInt() : 0;
        // discovery ends disconnected, with the manager's address when it answered on loopback
        Loop.postLater(handle, DISCOVERY_MS, () -> {
            if (found) {
                h.mHost = host;
                h.mPort = port;
            }
            h.mState = STATE_DISCONNECTED;
            Callbacks.callStatic("com.quavetor.dapi.DapiDomainHandler", "_onEvent", handle, EVENT_STATE, 0);
        });
    }

    static void nStopDiscovery(Class<?> self, long handle) {
        Handler h = handler(handle);
        Loop.drop(handle);
        h.mState = STATE_DISCONNECTED;
    }
}

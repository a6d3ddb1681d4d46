package standin;

import com.quavetor.conmon.DefaultConmonAdvertisement;
import com.quavetor.conmon.InstanceId;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.router.DefaultRouterAdvertisement;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.AbstractDapiDiscoverer}: the DNS-SD
 * browsers. A started router (type 0) or conmon (type 1) browser delivers, through the
 * {@link Loop}, one advertisement per device of the {@link Network} in the domain it browses, on
 * the networks whose interface index is the machine interface's: in the unmanaged domain the
 * devices enrolled in no domain, in a managed domain those enrolled in it (see
 * {@link DapiDomainHandlerNatives#domainOf}). A browser the program has set no domain for browses
 * the domain handler's active domain; when the domain it browses changes it reports the change
 * (event 0), withdraws the devices of the old domain, announces those of the new one and reports
 * the change done (event 1). A started RTP flow browser (type 4) delivers, in the same way, the
 * RTP flows that the devices of its domain running AES67 advertise ({@link Aes67Flows}), and
 * follows them as they come and go. Rediscovering browses anew: the devices there are reported
 * again (a new one announced), names no longer there withdrawn; reconfirming a name announces its
 * device if it is there, else withdraws it; re-resolving a name reports its advertisement again.
 * The counts the program checks after each callback are those of the advertisements delivered so
 * far.
 * The first parameter is the declaring class.
 */
public final class AbstractDapiDiscovererNatives {

    private static final String DISCOVERER = "com.quavetor.dapi.AbstractDapiDiscoverer";

    private static final String DOMAIN = "local.";
    private static final int ROUTER_PORT = 4440;
    private static final int CONMON_PORT = 8800;

    /** Browser types: devices' routers, devices' conmon, RTP flows. */
    private static final int TYPE_ROUTER = 0;
    private static final int TYPE_CONMON = 1;
    private static final int TYPE_RTP_FLOWS = 4;

    /** _onEvent types: the domain is changing, the domain has changed. */
    private static final int EVENT_DOMAIN_CHANGING = 0;
    private static final int EVENT_DOMAIN_CHANGED = 1;

    private static final class Browser {
        final int mType;
        /** The domain the program set, or null to browse the active domain. */
        DanteDomainUuid mDomain;
        /** The domain whose devices are delivered, as the program was last told. */
        DanteDomainUuid mBrowsing = DapiDomainHandlerNatives.activeDomain();
        boolean mLegacyBrowse;
        boolean mStarted;
        int mBitmask;
        int mInterfaceIndex;
        /** Delivered advertisements: service name to interface bitmask. */
        final Map<String, Integer> mDelivered = new LinkedHashMap<>();

        Browser(int type) {
            mType = type;
        }
    }

    private static final Map<Long, Browser> sBrowsers = new ConcurrentHashMap<>();

    private AbstractDapiDiscovererNatives() {
    }

    private static boolean delivers(Browser b) {
        return b.mStarted && (b.mType == TYPE_ROUTER || b.mType == TYPE_CONMON || b.mType == TYPE_RTP_FLOWS)
            && !b.mLegacyBrowse && b.mBitmask != 0;
    }

    /** The domain browser b is to browse now. */
    private static DanteDomainUuid target(Browser b) {
        return b.mDomain != null ? b.mDomain : DapiDomainHandlerNatives.activeDomain();
    }

    /** Withdraws the delivered devices that are not in domain and announces those that are. */
    private static void sync(long handle, Browser b, DanteDomainUuid domain) {
        if (b.mType == TYPE_RTP_FLOWS) {
            syncFlows(handle, b, domain);
            return;
        }
        for (Network.Device d : Network.get().devices()) {
            if (domain.equals(DapiDomainHandlerNatives.domainOf(d))) {
                add(handle, b, d);
            } else {
                remove(handle, b, d.mName);
            }
        }
    }

    /**
     * Withdraws the RTP flows browser b delivered that are no longer advertised in domain and
     * announces those that are new, when the event thread comes to it.
     */
    private static void syncFlows(long handle, Browser b, DanteDomainUuid domain) {
        Loop.post(handle, () -> {
            Map<String, IAdvertisement> adverts = Aes67Flows.advertisements(b.mBitmask, domain);
            for (String name : new java.util.ArrayList<>(b.mDelivered.keySet())) {
                if (!adverts.containsKey(name)) {
                    b.mDelivered.remove(name);
                    Callbacks.callStatic(DISCOVERER, "_removeAdvertisement", handle, name, b.mInterfaceIndex);
                }
            }
            for (Map.Entry<String, IAdvertisement> e : adverts.entrySet()) {
                if (b.mDelivered.putIfAbsent(e.getKey(), b.mBitmask) == null) {
                    Callbacks.callStatic(DISCOVERER, "_addAdvertisement", handle, e.getValue());
                }
            }
        });
    }

    /** The RTP flows of the network may have changed: every RTP flow browser follows them. */
    static void rtpFlowsChanged() {
        for (Map.Entry<Long, Browser> e : sBrowsers.entrySet()) {
            Browser b = e.getValue();
            if (b.mType == TYPE_RTP_FLOWS && delivers(b)) {
                syncFlows(e.getKey(), b, b.mBrowsing);
            }
        }
    }

    /** Moves browser b to the domain it is to browse, telling the program when it is started. */
    private static void follow(long handle, Browser b) {
        DanteDomainUuid domain = target(b);
        if (domain.equals(b.mBrowsing)) {
            return;
        }
        if (!b.mStarted) {
            b.mBrowsing = domain;
            return;
        }
        Loop.post(handle, () -> {
            b.mBrowsing = domain;
            Callbacks.callStatic(DISCOVERER, "_onEvent", handle, EVENT_DOMAIN_CHANGING);
        });
        if (delivers(b)) {
            sync(handle, b, domain);
        }
        Loop.post(handle, () -> Callbacks.callStatic(DISCOVERER, "_onEvent", handle, EVENT_DOMAIN_CHANGED));
    }

    /** The domain handler's active domain changed: the browsers that follow it move with it. */
    static void activeDomainChanged() {
        for (Map.Entry<Long, Browser> e : sBrowsers.entrySet()) {
            follow(e.getKey(), e.getValue());
        }
    }

    /** A device joined or left a domain: every browser withdraws or announces it as it now belongs. */
    static void enrolmentChanged() {
        for (Map.Entry<Long, Browser> e : sBrowsers.entrySet()) {
            Browser b = e.getValue();
            if (delivers(b)) {
                sync(e.getKey(), b, target(b));
            }
        }
    }

    private static IAdvertisement advertisement(Browser b, Network.Device d) {
        if (b.mType == TYPE_ROUTER) {
            byte[] model = new byte[8];
            byte[] text = d.mModel.getBytes();
            System.arraycopy(text, 0, model, 0, Math.min(8, text.length));
            return new DefaultRouterAdvertisement(d.mName, DOMAIN, b.mBitmask, d.mDefaultName, ROUTER_PORT,
                    new Version(2, 8, 0), new Version(1, 0, 0), new Version(4, 2, 0), d.mModel, new Id64(model));
        }
        DefaultConmonAdvertisement advert = new DefaultConmonAdvertisement(d.mName, DOMAIN, b.mBitmask,
                d.mDefaultName, CONMON_PORT, new InstanceId(d.mDeviceId, d.mProcessId));
        advert.setCmcpVersion(new Version(1, 0, 0), new Version(1, 0, 0));
        return advert;
    }

    private static void add(long handle, Browser b, Network.Device d) {
        Loop.post(handle, () -> {
            if (b.mDelivered.containsKey(d.mName)) {
                return;
            }
            b.mDelivered.put(d.mName, b.mBitmask);
            Callbacks.callStatic(DISCOVERER, "_addAdvertisement", handle, advertisement(b, d));
        });
    }

    private static void remove(long handle, Browser b, String name) {
        Loop.post(handle, () -> {
            if (b.mDelivered.remove(name) == null) {
                return;
            }
            Callbacks.callStatic(DISCOVERER, "_removeAdvertisement", handle, name, b.mInterfaceIndex);
        });
    }

    /** Device d was called oldName: every browser that delivered it withdraws it and announces the new name. */
    static void renamed(String oldName, Network.Device d) {
        for (Map.Entry<Long, Browser> e : sBrowsers.entrySet()) {
            Browser b = e.getValue();
            if (delivers(b) && b.mType != TYPE_RTP_FLOWS && b.mBrowsing.equals(DapiDomainHandlerNatives.domainOf(d))) {
                remove(e.getKey(), b, oldName);
                add(e.getKey(), b, d);
            }
        }
    }

    static long nCreateHandle(Class<?> self, long envHandle, long selectableHandle, int discoverType) {
        long h = Handles.next();
        sBrowsers.put(h, new Browser(discoverType));
        return h;
    }

    static void nDeleteHandle(Class<?> self, long handle) {
        Loop.drop(handle);
        sBrowsers.remove(handle);
    }

    static Object nGetDomainUuid(Class<?> self, long handle) {
        Browser b = sBrowsers.get(handle);
        return b != null ? b.mBrowsing : IDanteDomainConstants.DOMAIN_UUID_ADHOC;
    }

    static void nStart(Class<?> self, long handle, int maxResolveSockets, int[] interfaceIndexes,
                       long interfaceEnabledBitmask, int resolveTimeoutSecs) {
        Browser b = sBrowsers.get(handle);
        if (b == null) {
            return;
        }
        Network network = Network.get();
        b.mInterfaceIndex = network.interfaces().get(0).mIndex;
        b.mBitmask = 0;
        for (int n = 0; interfaceIndexes != null && n < interfaceIndexes.length; n++) {
            if (interfaceIndexes[n] == b.mInterfaceIndex && (interfaceEnabledBitmask & (1L << n)) != 0) {
                b.mBitmask |= 1 << n;
            }
        }
        b.mStarted = true;
        b.mBrowsing = target(b);
        if (delivers(b)) {
            sync(handle, b, b.mBrowsing);
        }
    }

    static void nStop(Class<?> self, long handle) {
        Browser b = sBrowsers.get(handle);
        if (b != null) {
            Loop.drop(handle);
            b.mStarted = false;
            b.mDelivered.clear();
        }
    }

    static int nCountNativeDevicesOnNetwork(Class<?> self, long handle, int network) {
        Browser b = sBrowsers.get(handle);
        int count = 0;
        if (b != null) {
            for (int bitmask : b.mDelivered.values()) {
                if ((bitmask & (1 << network)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    static int nCountNativeDevices(Class<?> self, long handle) {
        Browser b = sBrowsers.get(handle);
        return b != null ? b.mDelivered.size() : 0;
    }

    /** The device of that name in the domain browser b browses, or null. */
    private static Network.Device browsed(Browser b, String name) {
        Network.Device d = Network.get().device(name);
        return d != null && b.mBrowsing.equals(DapiDomainHandlerNatives.domainOf(d)) ? d : null;
    }

    /** The name is checked again: announced if it answers (and was not delivered), else withdrawn. */
    static void nReconfirmDevice(Class<?> self, long handle, String deviceName) {
        Browser b = sBrowsers.get(handle);
        if (b == null || !delivers(b)) {
            return;
        }
        Network.Device d = browsed(b, deviceName);
        if (d != null) {
            add(handle, b, d);
        } else {
            remove(handle, b, deviceName);
        }
    }

    /** The name is resolved again: its advertisement reported anew (replacing the delivered one), or withdrawn. */
    static void nReresolveDevice(Class<?> self, long handle, String deviceName) {
        Browser b = sBrowsers.get(handle);
        if (b == null || !delivers(b)) {
            return;
        }
        Network.Device d = browsed(b, deviceName);
        if (d != null) {
            report(handle, b, d);
        } else {
            remove(handle, b, deviceName);
        }
    }

    /** Reports device d's advertisement again, replacing the one delivered, or announces it. */
    private static void report(long handle, Browser b, Network.Device d) {
        Loop.post(handle, () -> {
            if (b.mDelivered.containsKey(d.mName)) {
                Callbacks.callStatic(DISCOVERER, "_replaceAdvertisement", handle, advertisement(b, d));
            }
        });
        add(handle, b, d);
    }

    static void nSetDomainUuid(Class<?> self, long handle, Object domainUuid) {
        Browser b = sBrowsers.get(handle);
        if (b != null) {
            b.mDomain = (DanteDomainUuid) domainUuid;
            follow(handle, b);
        }
    }

    static void nSetLegacyBrowse(Class<?> self, long handle, boolean bVal) {
        Browser b = sBrowsers.get(handle);
        if (b != null) {
            b.mLegacyBrowse = bVal;
        }
    }

    static void nRediscover(Class<?> self, long handle) {
        Browser b = sBrowsers.get(handle);
        if (b == null || !delivers(b)) {
            return;
        }
        for (String name : new ArrayList<>(b.mDelivered.keySet())) {
            if (browsed(b, name) == null) {
                remove(handle, b, name);
            }
        }
        for (Network.Device d : Network.get().devices()) {
            if (b.mBrowsing.equals(DapiDomainHandlerNatives.domainOf(d))) {
                report(handle, b, d);
            }
        }
    }
}

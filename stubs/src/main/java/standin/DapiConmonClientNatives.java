/*
 * Keeps one Client per handle in a concurrent map, added by nCreate and removed by nDelete; the
 * natives that read client state find it through client(), which throws for an unknown handle.
 * Registrations and subscriptions are stored as the strings "type/direction" and
 * "type/deviceName", so a null device name becomes "type/null", which nSubscriptionAtIndex turns
 * back into null. These sets are read and changed only while holding that Client's monitor.
 * Requests are answered through respond, which takes a fresh request id, returns it and posts
 * _handleResponse on the Loop. Messages handed to the program are numbered from one synchronized
 * sequence that all clients share.
 */
package standin;

import com.quavetor.conmon.ConmonNetwork;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.StaticMessage;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.util.Version;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiConmonClient}, the client of the
 * control and monitoring server: it connects at once when asked to auto-connect, answers
 * registrations and subscriptions, and hands each control message to the addressed simulated
 * device ({@link ConmonDevices}), whose answer comes back as the request's response followed by
 * the reply message. Values a device changes by itself reach every connected client that
 * registered for status messages.
 * The first parameter is the declaring class.
 */
public final class DapiConmonClientNatives {

    /** Native connection states: none, connecting, connected. */
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    /** Channel types and direction the devices send on. */
    private static final int CHANNEL_CONTROL = 0;
    private static final int CHANNEL_STATUS = 2;
    private static final int DIRECTION_RX = 1;

    private static final String CLIENT = "com.quavetor.dapi.DapiConmonClient";

    private static final class Client {
        final long mHandle;
        final String mName;
        volatile int mState = STATE_NONE;
        final Set<String> mRegistrations = new HashSet<>();
        final List<String> mSubscriptions = new ArrayList<>();

        Client(long handle, String name) {
            mHandle = handle;
            mName = name;
        }
    }

    private static final Map<Long, Client> sClients = new ConcurrentHashMap<>();

    private static int sSeqnum;

    private DapiConmonClientNatives() {
    }

    private static Client client(long handle) {
        Client c = sClients.get(handle);
        if (c == null) {
            throw new IllegalStateException("no conmon client " + handle);
        }
        return c;
    }

    /** A message from device d, as the client hands it to the program. */
    private static synchronized StaticMessage fromDevice(Network.Device d, IQuavetorMessage msg) {
        return new StaticMessage(++sSeqnum, 0xFFFF, d.mDeviceId, d.mProcessId,
            IConmonConstants.VENDOR_ID_QUAVETOR.getBytes(), DapiFactoryNatives.body(msg.getType(), msg));
    }

    /**
     * Device d reports msg without being asked: every connected client registered for status
     * messages gets it. Call from a Loop callback.
     */
    static void broadcast(Network.Device d, IQuavetorMessage msg) {
        for (Client c : sClients.values()) {
            boolean registered;
            synchronized (c) {
                registered = c.mRegistrations.contains(CHANNEL_STATUS + "/" + DIRECTION_RX);
            }
            if (c.mState == STATE_CONNECTED && registered) {
                Loop.post(c.mHandle, () -> Callbacks.callStatic(CLIENT, "_handleMessage", c.mHandle, CHANNEL_STATUS,
                    DIRECTION_RX, d.mName, fromDevice(d, msg)));
            }
        }
    }

    static long respond(long clientHandle, int result) {
        long id = Handles.nextRequestId();
        Loop.post(clientHandle, () -> Callbacks.callStatic(CLIENT, "_handleResponse", clientHandle, id, result));
        return id;
    }

    /** Adds entry to (or takes it out of) one of c's registrations or subscriptions, and answers. */
    private static long mark(Client c, Collection<String> entries, String entry, boolean add) {
        synchronized (c) {
            if (add) {
                entries.add(entry);
            } else {
                entries.remove(entry);
            }
        }
        return respond(c.mHandle, 0);
    }

    static void nAutoConnect(Class<?> self, long clientHandle, boolean autoConnect) {
        Client c = client(clientHandle);
        if (autoConnect) {
            if (c.mState == STATE_NONE) {
                c.mState = STATE_CONNECTING;
                Loop.post(clientHandle, () -> {
                    c.mState = STATE_CONNECTED;
                    Callbacks.callStatic(CLIENT, "_handleConnectionStateChanged", clientHandle, STATE_CONNECTED);
                });
            }
        } else {
            c.mState = STATE_NONE;
            Loop.drop(clientHandle);
            synchronized (c) {
                c.mRegistrations.clear();
                c.mSubscriptions.clear();
            }
        }
    }

    static void nCancelRequest(Class<?> self, long clientHandle, long id) {
        // the answer is already queued; the program ignores an answer to a cancelled id
    }

    static long nCreate(Class<?> self, long envHandle, long selectableHandle, String name, Object serverAddress, int ipcVersion, int maxRequests, int port, boolean useKeepalives, boolean[] canOpenMeteringPort) {
        long h = Handles.next();
        sClients.put(h, new Client(h, name));
        return h;
    }

    static void nDelete(Class<?> self, long clientHandle) {
        Loop.drop(clientHandle);
        sClients.remove(clientHandle);
    }

    static Object nGetConmonServerVersion(Class<?> self, long clientHandle) {
        return new Version(4, 0, 0, 0);
    }

    static int nGetConnectionState(Class<?> self, long clientHandle) {
        return client(clientHandle).mState;
    }

    static String nGetDanteDeviceName(Class<?> self, long clientHandle) {
        return client(clientHandle).mName;
    }

    static Object nGetInstanceId(Class<?> self, long clientHandle) {
        return new InstanceId(ByteBuffer.allocate(8).putLong(clientHandle).array(), (int) ProcessHandle.current().pid());
    }

    static Object nGetNetworks(Class<?> self, long clientHandle) {
        List<Network.Iface> ifaces = Network.get().interfaces();
        ConmonNetwork[] out = new ConmonNetwork[ifaces.size()];
        for (int i = 0; i < out.length; i++) {
            Network.Iface f = ifaces.get(i);
            out[i] = new ConmonNetwork(f.mIndex, true, f.mMac, f.mSpeed, f.mIp);
        }
        return out;
    }

    static boolean nIsRegistered(Class<?> self, long clientHandle, int channelType, int channelDirection) {
        Client c = client(clientHandle);
        synchronized (c) {
            return c.mRegistrations.contains(channelType + "/" + channelDirection);
        }
    }

    static boolean nIsSubscribed(Class<?> self, long clientHandle, int channelType, String deviceName) {
        Client c = client(clientHandle);
        synchronized (c) {
            return c.mSubscriptions.contains(channelType + "/" + deviceName);
        }
    }

    static int nNumSubscriptions(Class<?> self, long clientHandle) {
        Client c = client(clientHandle);
        synchronized (c) {
            return c.mSubscriptions.size();
        }
    }

    static long nRegister(Class<?> self, long clientHandle, int channelType, int channelDirection, boolean register) {
        Client c = client(clientHandle);
        return mark(c, c.mRegistrations, channelType + "/" + channelDirection, register);
    }

    static long nSendMessage(Class<?> self, long clientHandle, String deviceName, int channelType, int messageClass, byte[] vendorIdBytes, byte[] body, int timeoutMS) {
        Object msg = DapiFactoryNatives.message(body);
        Network.Device d = deviceName != null ? Network.get().device(deviceName) : null;
        if (d == null) {
            // nobody answers to that name: the request runs out of time
            return respond(clientHandle, ConmonDevices.ERR_TIMED_OUT);
        }
        if (messageClass == 0xFFFF && msg instanceof IAvidMessage) {
            return ConmonHardware.sendAvid(clientHandle, d, (IAvidMessage) msg);
        }
        if (messageClass != 0xFFFF || !(msg instanceof IQuavetorMessage)) {
            return respond(clientHandle, ConmonDevices.ERR_NOT_SUPPORTED);
        }
        ConmonDevices.Answer answer = ConmonDevices.answer(d, (IQuavetorMessage) msg);
        long id = respond(clientHandle, answer.mResult);
        if (answer.mReply != null) {
            // a loop turn later, so that the program has taken in the response first
            Loop.post(clientHandle, () -> Loop.post(clientHandle, () -> Callbacks.callStatic(CLIENT, "_handleMessage",
                clientHandle, CHANNEL_CONTROL, DIRECTION_RX, d.mName, fromDevice(d, answer.mReply))));
        }
        if (answer.mAfter != null) {
            Loop.post(clientHandle, answer.mAfter);
        }
        return id;
    }

    static void nSetDomainUuid(Class<?> self, long clientHandle, Object uuid) {
    }

    static void nSetMaxRequests(Class<?> self, long clientHandle, int maxRequests) {
    }

    static void nSetServerPort(Class<?> self, long clientHandle, int serverPort) {
    }

    static long nSetTxMeteringEnabled(Class<?> self, long clientHandle, boolean enabled) {
        return respond(clientHandle, 0);
    }

    static long nSubscribe(Class<?> self, long clientHandle, int channelType, String deviceName, boolean subscribing) {
        Client c = client(clientHandle);
        return mark(c, c.mSubscriptions, channelType + "/" + deviceName, subscribing);
    }

    static void nSubscriptionAtIndex(Class<?> self, long clientHandle, int index, Object subscription) {
        Client c = client(clientHandle);
        String entry;
        synchronized (c) {
            entry = index < c.mSubscriptions.size() ? c.mSubscriptions.get(index) : null;
        }
        if (entry != null) {
            String[] parts = entry.split("/", 2);
            String name = "null".equals(parts[1]) ? null : parts[1];
            Network.Device d = name != null ? Network.get().device(name) : null;
            InstanceId id = d != null ? new InstanceId(d.mDeviceId, d.mProcessId) : null;
            Callbacks.call(subscription, "update", Integer.parseInt(parts[0]), name, id, 1);
        }
    }
}

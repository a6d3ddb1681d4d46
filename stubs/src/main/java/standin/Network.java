package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the audio network the native library talks to: the machine's interface and the
 * devices with their channels, subscriptions, flows, sample rate, encoding and latency, read from
 * stubs/network.json or from the file named by the system property {@value #PROPERTY}.
 * The file is read again when the property names another file. Multicast flows are made on
 * request; unicast flows follow from the subscriptions ({@link #flows}).
 */
public final class Network {

    /** System property naming the network file. */
    public static final String PROPERTY = "standin.network";

    /** Rx channel statuses, as the program's router.SubscriptionStatus numbers them. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UNRESOLVED = 1;
    public static final int STATUS_SUBSCRIBE_SELF = 4;
    public static final int STATUS_DYNAMIC = 9;
    public static final int STATUS_CHANNEL_FORMAT = 16;
    public static final int STATUS_NO_RX = 18;
    public static final int STATUS_TX_FANOUT_LIMIT_REACHED = 37;

    /** Router change bits, as DapiRouterComms.handleChanges reads them. */
    public static final int CHANGED_TX_CHANNELS = 0x1;
    public static final int CHANGED_RX_CHANNELS = 0x2;
    public static final int CHANGED_TX_FLOWS = 0x8;
    public static final int CHANGED_RX_FLOWS = 0x10;
    public static final int CHANGED_PROPERTIES = 0x20;

    /** Audio flow limits of every device. */
    public static final int MAX_TX_FLOWS = 4;
    public static final int MAX_FLOW_SLOTS = 8;
    public static final int MAX_RX_FLOWS = 4;

    /** Flow transports, as the program's TransportType numbers them: the devices' own, and RTP. */
    public static final int TRANSPORT_NATIVE = 1;
    public static final int TRANSPORT_RTP = 2;

    /** First port of the unicast flows a device receives. */
    private static final int UNICAST_PORT = 14336;

    private static Network sNetwork;
    private static String sPath;

    private final JsonObject mJson;
    private final List<Iface> mInterfaces = new ArrayList<>();
    private final List<Device> mDevices = new ArrayList<>();

    /** The machine's interface. */
    public static final class Iface {
        public final String mName;
        public final int mIndex;
        public final byte[] mMac;
        public final byte[] mIp;
        public final byte[] mNetmask;
        public final int mSpeed;

        Iface(JsonObject o) {
            mName = o.get("name").getAsString();
            mIndex = o.get("index").getAsInt();
            mMac = bytes(o.get("mac").getAsString(), ":", 16);
            mIp = bytes(o.get("ip").getAsString(), "\\.", 10);
            mNetmask = bytes(o.get("netmask").getAsString(), "\\.", 10);
            mSpeed = o.has("speed") ? o.get("speed").getAsInt() : 1000;
        }
    }

    /** A transmit channel; ids count from 1. */
    public static final class TxChannel {
        public final int mId;
        public String mName;

        TxChannel(int id, String name) {
            mId = id;
            mName = name;
        }
    }

    /** A receive channel and what it is subscribed to (both null when nothing). */
    public static final class RxChannel {
        public final int mId;
        public String mName;
        public String mTxChannel;
        public String mTxDevice;

        RxChannel(int id, String name) {
            mId = id;
            mName = name;
        }
    }

    /**
     * A transmit flow: where it is sent and the tx channel id of each slot (0 for none). fpp 0 is
     * the device's own.
     */
    public static final class TxFlow {
        public final int mId;
        public final String mName;
        public final int mTransport;
        public final int mFpp;
        public final boolean mEncrypted;
        public final byte[] mHost;
        public final int mPort;
        public final int[] mSlots;
        public final long mSessionId;

        public TxFlow(int id, String name, int transport, int fpp, boolean encrypted, byte[] host, int port,
                      int[] slots, long sessionId) {
            mId = id;
            mName = name;
            mTransport = transport;
            mFpp = fpp;
            mEncrypted = encrypted;
            mHost = host;
            mPort = port;
            mSlots = slots;
            mSessionId = sessionId;
        }

        public boolean isMulticast() {
            return (mHost[0] & 0xF0) == 0xE0;
        }
    }

    /** A receive flow: the tx flow it takes and the rx channel ids fed by each of its slots. */
    public static final class RxFlow {
        public final int mId;
        public final TxFlow mTxFlow;
        public final int[][] mSlots;

        RxFlow(int id, TxFlow txFlow, int[][] slots) {
            mId = id;
            mTxFlow = txFlow;
            mSlots = slots;
        }
    }

    /** The flows of every device at one moment, and the status of subscriptions left without one. */
    public static final class Flows {
        private final Map<Device, List<TxFlow>> mTx = new IdentityHashMap<>();
        private final Map<Device, List<RxFlow>> mRx = new IdentityHashMap<>();
        private final Map<RxChannel, Integer> mNoFlow = new IdentityHashMap<>();

        public List<TxFlow> tx(Device d) {
            return mTx.getOrDefault(d, List.of());
        }

        public List<RxFlow> rx(Device d) {
            return mRx.getOrDefault(d, List.of());
        }

        /** Id of d's rx flow that feeds rx channel id, 0 if none. */
        public int rxFlowOf(Device d, int rxChannelId) {
            for (RxFlow f : rx(d)) {
                for (int[] slot : f.mSlots) {
                    for (int id : slot) {
                        if (id == rxChannelId) {
                            return f.mId;
                        }
                    }
                }
            }
            return 0;
        }

        /** The status of a channel: status, or why its subscription found no flow. */
        public int status(RxChannel ch, int status) {
            return mNoFlow.getOrDefault(ch, status);
        }
    }

    /** A device on the network. */
    public static final class Device {
        public String mName;
        public final String mDefaultName;
        public final byte[] mIp;
        public final byte[] mMac;
        public final byte[] mDeviceId;
        public final int mProcessId;
        public final String mModel;
        public int mSampleRate;
        public final long[] mSampleRates;
        public int mEncoding;
        public final int[] mEncodings;
        public long mLatencyUs;
        public final List<TxChannel> mTx = new ArrayList<>();
        public final List<RxChannel> mRx = new ArrayList<>();
        /** The multicast flows made on the device, which keeps them. */
        public final List<TxFlow> mMulticastFlows = new ArrayList<>();
        /** Channels and multicast flows per media type; audio holds the lists above. */
        public final Map<Integer, MediaChannels> mMedia = new HashMap<>();
        /** The device's entry in the file, for values only some natives read. */
        public final JsonObject mJson;

        Device(JsonObject o) {
            mJson = o;
            mName = o.get("name").getAsString();
            mDefaultName = o.has("defaultName") ? o.get("defaultName").getAsString() : mName;
            mIp = bytes(o.get("ip").getAsString(), "\\.", 10);
            mMac = bytes(o.get("mac").getAsString(), ":", 16);
            mDeviceId = bytes(o.get("deviceId").getAsString().replaceAll("(..)", "$1 ").trim(), " ", 16);
            mProcessId = o.has("processId") ? o.get("processId").getAsInt() : 1;
            mModel = o.has("model") ? o.get("model").getAsString() : "";
            mSampleRate = o.get("sampleRate").getAsInt();
            mSampleRates = longs(o.getAsJsonArray("sampleRates"), mSampleRate);
            mEncoding = o.get("encoding").getAsInt();
            long[] encodings = longs(o.getAsJsonArray("encodings"), mEncoding);
            mEncodings = new int[encodings.length];
            for (int i = 0; i < encodings.length; i++) {
                mEncodings[i] = (int) encodings[i];
            }
            mLatencyUs = o.get("latencyUs").getAsLong();
            JsonArray tx = o.getAsJsonArray("tx");
            for (int i = 0; i < tx.size(); i++) {
                mTx.add(new TxChannel(i + 1, tx.get(i).getAsString()));
            }
            JsonArray rx = o.getAsJsonArray("rx");
            for (int i = 0; i < rx.size(); i++) {
                mRx.add(new RxChannel(i + 1, rx.get(i).getAsString()));
            }
            MediaChannels.read(this, mMedia);
            media(MediaChannels.AUDIO).subscribe(o);
        }

        /** The device's channels and flows of a media type, null when it has none of that type. */
        public MediaChannels media(int mediaType) {
            return mMedia.get(mediaType);
        }

        public TxChannel txChannel(String name) {
            return media(MediaChannels.AUDIO).txChannel(name);
        }

        public TxChannel txChannel(int id) {
            return media(MediaChannels.AUDIO).txChannel(id);
        }

        public RxChannel rxChannel(String name) {
            return media(MediaChannels.AUDIO).rxChannel(name);
        }

        public TxFlow multicastFlow(int id) {
            return media(MediaChannels.AUDIO).multicastFlow(id);
        }

        public RxChannel rxChannel(int id) {
            return media(MediaChannels.AUDIO).rxChannel(id);
        }

        /** Whether rx channel ch of this device subscribes to the device itself ("." or its own name). */
        public boolean subscribesSelf(RxChannel ch) {
            return ".".equals(ch.mTxDevice) || mName.equals(ch.mTxDevice);
        }
    }

    private Network(JsonObject json) {
        mJson = json;
        for (JsonElement e : json.getAsJsonArray("interfaces")) {
            mInterfaces.add(new Iface(e.getAsJsonObject()));
        }
        for (JsonElement e : json.getAsJsonArray("devices")) {
            mDevices.add(new Device(e.getAsJsonObject()));
        }
    }

    /**
     * The network of the file named by {@value #PROPERTY}, else by the environment variable
     * STANDIN_NETWORK (default stubs/network.json); the file is named on to the helper programs.
     */
    public static synchronized Network get() {
        String path = System.getProperty(PROPERTY,
            System.getenv().getOrDefault(ProcessEnvironment.NETWORK, "stubs/network.json"));
        if (sNetwork == null || !path.equals(sPath)) {
            try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                sNetwork = new Network(JsonParser.parseReader(r).getAsJsonObject());
                sPath = path;
                ProcessEnvironment.handOn(path);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read network file " + path, e);
            }
        }
        return sNetwork;
    }

    /** The whole file, for sections that only some natives read. */
    public JsonObject json() {
        return mJson;
    }

    public List<Iface> interfaces() {
        return mInterfaces;
    }

    public List<Device> devices() {
        return mDevices;
    }

    /** The device of that name, or null. */
    public Device device(String name) {
        for (Device d : mDevices) {
            if (d.mName.equals(name)) {
                return d;
            }
        }
        return null;
    }

    /** The device whose address is ip, or null. */
    public Device device(byte[] ip) {
        for (Device d : mDevices) {
            if (java.util.Arrays.equals(d.mIp, ip)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Status of a receive channel of a media type, worked out from what it subscribes to: nothing;
     * its own device ("." or its own name); a device or channel of that media not on the network;
     * a transmitter whose format differs ({@link MediaChannels#sameFormat}); or a working flow.
     */
    public int rxStatus(Device rx, int mediaType, RxChannel ch) {
        if (ch.mTxChannel == null) {
            return STATUS_NONE;
        }
        boolean self = rx.subscribesSelf(ch);
        Device tx = self ? rx : device(ch.mTxDevice);
        if (tx == null || tx.media(mediaType) == null || tx.media(mediaType).txChannel(ch.mTxChannel) == null) {
            return STATUS_UNRESOLVED;
        }
        if (self) {
            return STATUS_SUBSCRIBE_SELF;
        }
        if (!MediaChannels.sameFormat(tx, rx, mediaType)) {
            return STATUS_CHANNEL_FORMAT;
        }
        return STATUS_DYNAMIC;
    }

    /**
     * Adds a multicast flow of a media type to device d. It is refused (false, nothing added)
     * when d has no channels of that media, when its id is not 1 to {@value #MAX_TX_FLOWS} or
     * holds a multicast flow already, or when its slots are none, more than
     * {@value #MAX_FLOW_SLOTS}, all empty or name a channel d does not have. Its id may be one a
     * unicast flow holds: that flow moves to another id, or ends if none is free.
     */
    public boolean addMulticastFlow(Device d, int mediaType, TxFlow flow) {
        MediaChannels m = d.media(mediaType);
        if (m == null || flow.mId < 1 || flow.mId > MAX_TX_FLOWS || m.multicastFlow(flow.mId) != null
                || flow.mSlots == null || flow.mSlots.length == 0 || flow.mSlots.length > MAX_FLOW_SLOTS) {
            return false;
        }
        boolean carries = false;
        for (int id : flow.mSlots) {
            if (id != 0 && m.txChannel(id) == null) {
                return false;
            }
            carries |= id != 0;
        }
        if (carries) {
            m.mMulticastFlows.add(flow);
        }
        return carries;
    }

    /** The audio flows of every device ({@link #flows(int)}). */
    public Flows flows() {
        return flows(MediaChannels.AUDIO);
    }

    /**
     * Works out the flows of a media type of every device. Each transmitter keeps its multicast
     * flows, and a receiver of audio its RTP receive flows ({@link Aes67Flows}). A receiver takes
     * the channels it subscribes to through a multicast flow of their transmitter that carries
     * them, else through one unicast flow per transmitter, with the lowest flow ids free on
     * either side; a subscription that finds no free id has no flow and says why.
     */
    public Flows flows(int mediaType) {
        Flows flows = new Flows();
        for (Device t : mDevices) {
            MediaChannels tm = t.media(mediaType);
            flows.mTx.put(t, tm != null ? new ArrayList<>(tm.mMulticastFlows) : new ArrayList<>());
        }
        for (Device r : mDevices) {
            MediaChannels rm = r.media(mediaType);
            List<RxFlow> rxFlows = mediaType == MediaChannels.AUDIO ? Aes67Flows.rxFlows(this, r) : new ArrayList<>();
            for (Device t : mDevices) {
                MediaChannels tm = t.media(mediaType);
                if (rm == null || tm == null) {
                    continue;
                }
                List<RxChannel> from = new ArrayList<>();
                for (RxChannel ch : rm.mRx) {
                    if (t != r && t.mName.equals(ch.mTxDevice) && rxStatus(r, mediaType, ch) == STATUS_DYNAMIC) {
                        from.add(ch);
                    }
                }
                for (TxFlow m : tm.mMulticastFlows) {
                    int[][] slots = feeds(tm, m.mSlots, from);
                    if (slots != null) {
                        rxFlow(flows, rm, rxFlows, m, slots);
                    }
                }
                if (from.isEmpty()) {
                    continue;
                }
                int txId = freeId(flows.tx(t).stream().mapToInt(f -> f.mId).toArray(), MAX_TX_FLOWS);
                if (txId == 0 || rxFlows.size() == MAX_RX_FLOWS) {
                    for (RxChannel ch : from) {
                        flows.mNoFlow.put(ch, txId == 0 ? STATUS_TX_FANOUT_LIMIT_REACHED : STATUS_NO_RX);
                    }
                    continue;
                }
                int[] txSlots = from.stream().mapToInt(ch -> tm.txChannel(ch.mTxChannel).mId).distinct().sorted().toArray();
                TxFlow unicast = new TxFlow(txId, null, TRANSPORT_NATIVE, 0, false, r.mIp,
                        UNICAST_PORT + (mediaType - MediaChannels.AUDIO) * MAX_RX_FLOWS + freeRxId(rxFlows), txSlots, 0);
                flows.mTx.get(t).add(unicast);
                rxFlow(flows, rm, rxFlows, unicast, feeds(tm, txSlots, from));
            }
            flows.mRx.put(r, rxFlows);
        }
        return flows;
    }

    /** Adds r's rx flow of txFlow, or marks the channels it would feed when r has no flow left. */
    private static void rxFlow(Flows flows, MediaChannels r, List<RxFlow> rxFlows, TxFlow txFlow, int[][] slots) {
        if (rxFlows.size() < MAX_RX_FLOWS) {
            rxFlows.add(new RxFlow(freeRxId(rxFlows), txFlow, slots));
            return;
        }
        for (int[] slot : slots) {
            for (int id : slot) {
                flows.mNoFlow.put(r.rxChannel(id), STATUS_NO_RX);
            }
        }
    }

    /**
     * The rx channel ids of from that each slot of t's tx channel ids feeds, taken out of from;
     * null when the slots feed none of them.
     */
    private static int[][] feeds(MediaChannels t, int[] txSlots, List<RxChannel> from) {
        int[][] slots = new int[txSlots.length][];
        List<RxChannel> fed = new ArrayList<>();
        for (int i = 0; i < txSlots.length; i++) {
            int txId = txSlots[i];
            List<RxChannel> slot = new ArrayList<>();
            for (RxChannel ch : from) {
                if (txId != 0 && t.txChannel(ch.mTxChannel).mId == txId) {
                    slot.add(ch);
                }
            }
            slots[i] = slot.stream().mapToInt(ch -> ch.mId).toArray();
            fed.addAll(slot);
        }
        from.removeAll(fed);
        return fed.isEmpty() ? null : slots;
    }

    /** The lowest rx flow id that none of rxFlows holds, 0 if all are held. */
    static int freeRxId(List<RxFlow> rxFlows) {
        return freeId(rxFlows.stream().mapToInt(f -> f.mId).toArray(), MAX_RX_FLOWS);
    }

    /** The lowest flow id from 1 to max that held does not hold, 0 if all are held. */
    private static int freeId(int[] held, int max) {
        for (int id = 1; id <= max; id++) {
            final int candidate = id;
            if (java.util.Arrays.stream(held).noneMatch(h -> h == candidate)) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Tells the program that device d changed: its open router connections get these change bits.
     * When the change can touch the flows (channels, subscriptions, flows), every device's flows
     * are re-read, and every device with a subscription gets its rx channels re-read, with
     * statuses worked out anew; the RTP flows advertised are brought up to date.
     */
    public void changed(Device d, int routerBits) {
        int flowBits = (routerBits & (CHANGED_TX_CHANNELS | CHANGED_RX_CHANNELS | CHANGED_TX_FLOWS)) != 0
            ? CHANGED_TX_FLOWS | CHANGED_RX_FLOWS : 0;
        DapiRouterCommsNatives.pushChanges(d, routerBits | flowBits);
        if (flowBits != 0) {
            AbstractDapiDiscovererNatives.rtpFlowsChanged();
            for (Device other : mDevices) {
                if (other != d) {
                    DapiRouterCommsNatives.pushChanges(other,
                            flowBits | (hasSubscriptions(other) ? CHANGED_RX_CHANNELS : 0));
                }
            }
        }
    }

    private static boolean hasSubscriptions(Device d) {
        return d.mMedia.values().stream().anyMatch(MediaChannels::hasSubscriptions) || Aes67Flows.receives(d);
    }

    private static long[] longs(JsonArray a, long dflt) {
        if (a == null) {
            return new long[] {dflt};
        }
        long[] out = new long[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsLong();
        }
        return out;
    }

    static byte[] bytes(String text, String separator, int radix) {
        String[] parts = text.split(separator);
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], radix);
        }
        return out;
    }
}

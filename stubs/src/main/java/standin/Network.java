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
import java.util.List;
import java.util.Map;

/**
 * Stands in for the audio network the native library talks to: the machine's interface and the
 * devices with their channels, subscriptions, sample rate, encoding and latency, read from
 * stubs/network.json or from the file named by the system property {@value #PROPERTY}.
 * The file is read again when the property names another file.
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

    /** Router change bits, as DapiRouterComms.handleChanges reads them. */
    public static final int CHANGED_TX_CHANNELS = 0x1;
    public static final int CHANGED_RX_CHANNELS = 0x2;
    public static final int CHANGED_PROPERTIES = 0x20;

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
            if (o.has("subscriptions")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("subscriptions").entrySet()) {
                    RxChannel ch = rxChannel(e.getKey());
                    String[] at = e.getValue().getAsString().split("@", 2);
                    ch.mTxChannel = at[0];
                    ch.mTxDevice = at[1];
                }
            }
        }

        public TxChannel txChannel(String name) {
            for (TxChannel ch : mTx) {
                if (ch.mName.equals(name)) {
                    return ch;
                }
            }
            return null;
        }

        public TxChannel txChannel(int id) {
            for (TxChannel ch : mTx) {
                if (ch.mId == id) {
                    return ch;
                }
            }
            return null;
        }

        public RxChannel rxChannel(String name) {
            for (RxChannel ch : mRx) {
                if (ch.mName.equals(name)) {
                    return ch;
                }
            }
            return null;
        }

        public RxChannel rxChannel(int id) {
            for (RxChannel ch : mRx) {
                if (ch.mId == id) {
                    return ch;
                }
            }
            return null;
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

    /** The network of the file named by {@value #PROPERTY} (default stubs/network.json). */
    public static synchronized Network get() {
        String path = System.getProperty(PROPERTY, "stubs/network.json");
        if (sNetwork == null || !path.equals(sPath)) {
            try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                sNetwork = new Network(JsonParser.parseReader(r).getAsJsonObject());
                sPath = path;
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
     * Status of a receive channel, worked out from what it subscribes to: nothing; its own device
     * ("." or its own name); a device or channel not on the network; a transmitter whose sample
     * rate or encoding differs; or a working flow.
     */
    public int rxStatus(Device rx, RxChannel ch) {
        if (ch.mTxChannel == null) {
            return STATUS_NONE;
        }
        boolean self = ".".equals(ch.mTxDevice) || rx.mName.equals(ch.mTxDevice);
        Device tx = self ? rx : device(ch.mTxDevice);
        if (tx == null || tx.txChannel(ch.mTxChannel) == null) {
            return STATUS_UNRESOLVED;
        }
        if (self) {
            return STATUS_SUBSCRIBE_SELF;
        }
        if (tx.mSampleRate != rx.mSampleRate || tx.mEncoding != rx.mEncoding) {
            return STATUS_CHANNEL_FORMAT;
        }
        return STATUS_DYNAMIC;
    }

    /**
     * Tells the program that device d changed: its open router connections get these change bits
     * and, when the change can touch what others receive (tx channels, name, format), every
     * device with a subscription gets its rx channels re-read, with statuses worked out anew.
     */
    public void changed(Device d, int routerBits) {
        DapiRouterCommsNatives.pushChanges(d, routerBits);
        if ((routerBits & CHANGED_TX_CHANNELS) != 0) {
            for (Device other : mDevices) {
                if (other != d && hasSubscriptions(other)) {
                    DapiRouterCommsNatives.pushChanges(other, CHANGED_RX_CHANNELS);
                }
            }
        }
    }

    private static boolean hasSubscriptions(Device d) {
        for (RxChannel ch : d.mRx) {
            if (ch.mTxChannel != null) {
                return true;
            }
        }
        return false;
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

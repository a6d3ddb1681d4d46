package standin;

import com.google.gson.JsonObject;
import com.quavetor.conmon.quavetor.AES67Control;
import com.quavetor.conmon.quavetor.Aes67Status;
import com.quavetor.conmon.quavetor.ClearConfigControl;
import com.quavetor.conmon.quavetor.ClockingControl;
import com.quavetor.conmon.quavetor.ClockingStatus;
import com.quavetor.conmon.quavetor.DdmEnrolmentConfigControl;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IfStats;
import com.quavetor.conmon.quavetor.IfStatsStatus;
import com.quavetor.conmon.quavetor.Interface;
import com.quavetor.conmon.quavetor.InterfaceControl;
import com.quavetor.conmon.quavetor.InterfaceStatus;
import com.quavetor.conmon.quavetor.MillauLockStatus;
import com.quavetor.conmon.quavetor.PortStatus;
import com.quavetor.conmon.quavetor.PortStatusExt2;
import com.quavetor.conmon.quavetor.PortStatusExt3;
import com.quavetor.conmon.quavetor.QuavetorMessage;
import com.quavetor.conmon.quavetor.SwitchVlanControl;
import com.quavetor.conmon.quavetor.SysResetControl;
import com.quavetor.conmon.quavetor.Uint32Control;
import com.quavetor.conmon.quavetor.Uint32Status;
import com.quavetor.conmon.quavetor.VersionsStatus;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.INetworkInterfaceAddresses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device side of the control and monitoring protocol: how each simulated
 * device answers the control messages the program sends it (versions, interfaces, clocking,
 * sample rate, encoding, interface statistics, identify, reboot and factory reset, AES67 mode,
 * lock status) and keeps the values those messages set. A device's clocking, AES67 mode and lock
 * start from its entry in the network file ("preferredLeader", "syncToExternal", "aes67",
 * "locked", "lockPin", "capabilities" as "0x..." capability bits, "firmware" as [major, minor,
 * bugfix], "domainCapabilities" and "deviceStatus" as the bits the versions answer reports,
 * "enrolled" in a domain, as is one with a "domain", which clearing the domain configuration
 * ends), its PTP clock from {@link ConmonClock}; sample rate and encoding are the device's own
 * {@link Network.Device} values, so that a change reaches its channels too. What a factory reset
 * and a clear of the configuration restore, the switch settings, the clock subdomain and the
 * PTPv1 port are kept by {@link DeviceConfiguration}.
 */
final class ConmonDevices {

    /** AUD_ERR_NOTSUPPORTED: a message type this device does not answer. */
    static final int ERR_NOT_SUPPORTED = 9;
    /** AUD_ERR_TIMEDOUT: nobody answered. */
    static final int ERR_TIMED_OUT = 10;
    /** AUD_ERR_RANGE: a value the device does not offer. */
    static final int ERR_RANGE = 13;
    /** AUD_ERR_POLICY: a change sent to a locked device. */
    static final int ERR_POLICY = 14;

    /**
     * What a device can do unless its entry says otherwise: identify, reboot and reset, set the
     * sample rate and the encoding, static addresses, AES67 and the lock.
     */
    static final int DEFAULT_CAPABILITIES = 0x0001 | 0x0002 | 0x0008 | 0x0010 | 0x4000 | 0x04000000 | 0x08000000;

    /** Update mode of sample rate and encoding: a new value applies at once (1 would be at reboot). */
    private static final int UPDATE_AT_ONCE = 2;

    /** Interface statistics offered: utilisation, errors, clearing the errors. */
    private static final int IFSTATS_CAPABILITIES = 0x7;

    /** The lock's reset status CAN_RESET. */
    private static final int LOCK_CAN_RESET = 2;

    /** Clock states (IPtpConstants): 2 free-running, as the leader runs; 3 disciplined, as a follower. */
    private static final int CLOCK_STATE_LEADER = 2;
    private static final int CLOCK_STATE_FOLLOWER = 3;
    private static final int PORT_STATE_LEADER = 6;
    private static final int PORT_STATE_FOLLOWER = 9;

    /** The conmon side of one device. */
    static final class State {
        boolean mPreferred;
        int mSource;
        String mSubdomain = "_DFLT";
        boolean mFollowerOnly;
        boolean mUnicastDelayRequests;
        boolean mAes67;
        boolean mAes67OnReboot;
        int mInteropMode;
        boolean mLocked;
        String mPin;
        boolean mEnrolled;
        /** The domain (name or uuid) the device is enrolled in while mEnrolled, or null. */
        String mDomain;
        INetworkInterfaceAddresses mAddressesOnReboot;
        ConmonClock mClock;
        /** Whether the interface statistics have been read before. */
        boolean mStatsRead;

        State(Network.Device d) {
            reset(d);
            mLocked = flag(d.mJson, "locked");
            mPin = d.mJson.has("lockPin") ? d.mJson.get("lockPin").getAsString() : null;
        }

        /** The values of the device's entry in the file (what a factory reset returns to). */
        void reset(Network.Device d) {
            mPreferred = flag(d.mJson, "preferredLeader");
            mSource = flag(d.mJson, "syncToExternal") ? 1 : 0;
            mSubdomain = DeviceConfiguration.subdomain(d);
            mFollowerOnly = false;
            mUnicastDelayRequests = false;
            mAes67 = flag(d.mJson, "aes67");
            mAes67OnReboot = mAes67;
            mInteropMode = mAes67 ? 1 : 0;
            mAddressesOnReboot = null;
            mClock = new ConmonClock(d);
            mEnrolled = flag(d.mJson, "enrolled") || d.mJson.has("domain");
            mDomain = d.mJson.has("domain") ? d.mJson.get("domain").getAsString() : null;
        }
    }

    /** What a device answers to one message. */
    static final class Answer {
        final int mResult;
        final IQuavetorMessage mReply;
        /** Run on the event thread after the reply: pushes the change to the rest of the program. */
        final Runnable mAfter;

        Answer(int result, IQuavetorMessage reply, Runnable after) {
            mResult = result;
            mReply = reply;
            mAfter = after;
        }
    }

    private static final Map<Network.Device, State> sStates = new IdentityHashMap<>();

    private ConmonDevices() {
    }

    static synchronized State state(Network.Device d) {
        return sStates.computeIfAbsent(d, State::new);
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static int capabilities(Network.Device d) {
        return (d.mJson.has("capabilities") ? bits(d, "capabilities") : DEFAULT_CAPABILITIES)
            | DeviceConfiguration.capabilities(d);
    }

    /** The capabilities1 bits: the entry's "capabilities1", and those its other keys add. */
    static int capabilities1(Network.Device d) {
        return bits(d, "capabilities1") | DeviceConfiguration.capabilities1(d);
    }

    /** Bits the device's entry gives under key, as a number or "0x..." text; 0 when absent. */
    static int bits(Network.Device d, String key) {
        return d.mJson.has(key) ? Integer.decode(d.mJson.get(key).getAsString()) : 0;
    }

    /** How device d answers message msg. Called inside the native, on the caller's thread. */
    static synchronized Answer answer(Network.Device d, IQuavetorMessage msg) {
        State s = state(d);
        int caps = capabilities(d);
        switch (msg.getType()) {
            case 97:
                return new Answer(0, versions(d), null);
            case 19:
                return interfaces(d, s, (InterfaceControl) msg);
            case 65:
                return new Answer(0, ifStats(d), null);
            case 33:
                return clocking(d, s, (ClockingControl) msg);
            case 129:
                return uint32(d, s, (Uint32Control) msg, (caps & 0x8) != 0, true);
            case 131:
                return uint32(d, s, (Uint32Control) msg, (caps & 0x10) != 0, false);
            case 99:
                if ((caps & 0x1) == 0) {
                    return new Answer(ERR_NOT_SUPPORTED, null, null);
                }
                return new Answer(0, new QuavetorMessage(DapiFactoryNatives.MESSAGE_VERSION, 98, 0), null);
            case 144:
                return reset(d, s, (SysResetControl) msg, (caps & 0x2) != 0);
            case 21:
                return DeviceConfiguration.switchVlan(d, s, (SwitchVlanControl) msg);
            case 119:
                return DeviceConfiguration.clearConfig(d, s, (ClearConfigControl) msg);
            case 4102:
                return interop(d, s, (AES67Control) msg, (caps & 0x04000000) != 0);
            case 4104:
                if ((caps & 0x08000000) == 0) {
                    return new Answer(ERR_NOT_SUPPORTED, null, null);
                }
                return new Answer(0, lockStatus(s), null);
            case 65286:
                return DomainGraphQl.enrolConfig(d, s, (DdmEnrolmentConfigControl) msg);
            case 193:
            case 4097:
            case 161:
            case 4106:
                return ConmonHardware.answer(d, msg);
            default:
                return new Answer(ERR_NOT_SUPPORTED, null, null);
        }
    }

    static IQuavetorMessage versions(Network.Device d) {
        int[] firmware = ints(d.mJson, "firmware", new int[] {4, 2, 0});
        byte[] modelId = Arrays.copyOf(d.mModel.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 8);
        String uuid = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-0000-000000000000",
            d.mDeviceId[0], d.mDeviceId[1], d.mDeviceId[2], d.mDeviceId[3], d.mDeviceId[4], d.mDeviceId[5],
            d.mDeviceId[6], d.mDeviceId[7]);
        int caps = capabilities(d);
        return new VersionsStatus(DapiFactoryNatives.MESSAGE_VERSION, 96, 0, firmware, firmware, new int[] {1, 0, 0},
            new int[] {1, 0, 0}, modelId, d.mModel, caps, capabilities1(d),
            caps, 0, bits(d, "domainCapabilities"), 1000, 1, 0, bits(d, "deviceStatus"), ConmonHardware.plugins(d), uuid);
    }

    private static int[] ints(JsonObject o, String key, int[] dflt) {
        if (!o.has(key)) {
            return dflt;
        }
        int[] out = new int[o.getAsJsonArray(key).size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = o.getAsJsonArray(key).get(i).getAsInt();
        }
        return out;
    }

    private static Answer interfaces(Network.Device d, State s, InterfaceControl msg) {
        boolean change = msg.getSwitchRedundancy() != null || msg.getAddresses() != null;
        if (change && s.mLocked) {
            return new Answer(ERR_POLICY, null, null);
        }
        if (msg.getAddresses() != null) {
            // shown as the addresses for the next start; the simulated device keeps answering on
            // its address from the network file
            s.mAddressesOnReboot = new DefaultNetworkInterfaceAddresses(msg.getAddresses());
        }
        if (msg.getSwitchRedundancy() != null) {
            DeviceConfiguration.setSwitchRedundancy(d, msg.getSwitchRedundancy());
        }
        return new Answer(0, interfaceStatus(d, s), null);
    }

    static IQuavetorMessage interfaceStatus(Network.Device d, State s) {
        byte[] mask = {(byte) 255, 0, 0, 0};
        byte[] none = {0, 0, 0, 0};
        INetworkInterfaceAddresses current = new DefaultNetworkInterfaceAddresses(false, d.mIp, mask, none, none);
        INetworkInterfaceAddresses reboot = s.mAddressesOnReboot != null ? s.mAddressesOnReboot : current;
        Interface iface = new Interface(1000, true, d.mMac, current, reboot);
        return new InterfaceStatus(DapiFactoryNatives.MESSAGE_VERSION, 17, 0, DeviceConfiguration.interfaceFlags(d), 0,
            new Interface[] {iface});
    }

    /**
     * Interface use in bytes per second since the last reading ({@link InterfaceTraffic}), of one
     * channel's audio (rate times encoding) for each channel the device receives and for each
     * channel another device receives from it, and the clock messages. The error
     * counts are the entry's txErrors and rxErrors (0 when absent) from the second reading on, so
     * they arise after the program's first reading.
     */
    private static IQuavetorMessage ifStats(Network.Device d) {
        long channel = (long) d.mSampleRate * d.mEncoding / 8;
        int rx = 0;
        for (Network.RxChannel ch : d.mRx) {
            rx += ch.mTxChannel != null ? 1 : 0;
        }
        int tx = 0;
        for (Network.Device other : Network.get().devices()) {
            for (Network.RxChannel ch : other.mRx) {
                tx += other != d && d.mName.equals(ch.mTxDevice) ? 1 : 0;
            }
        }
        State s = state(d);
        long txErrors = s.mStatsRead ? bits(d, "txErrors") : 0;
        long rxErrors = s.mStatsRead ? bits(d, "rxErrors") : 0;
        s.mStatsRead = true;
        long[] use = InterfaceTraffic.read(d, tx * channel, rx * channel, leader() == d);
        return new IfStatsStatus(DapiFactoryNatives.MESSAGE_VERSION, 64, 0, IFSTATS_CAPABILITIES,
            new IfStats[] {new IfStats(use[0], use[1], txErrors, rxErrors)});
    }

    private static Answer clocking(Network.Device d, State s, ClockingControl msg) {
        boolean change = msg.isPreferred() != null || msg.getSource() != null || msg.getSubdomainName() != null
            || msg.isFollowerOnly() != null || msg.isUnicastDelayRequests() != null || ConmonClock.sets(msg);
        if (!change) {
            s.mClock.read();
            return new Answer(0, clockingStatus(d), null);
        }
        if (s.mLocked) {
            return new Answer(ERR_POLICY, null, null);
        }
        if (msg.getSource() != null && msg.getSource() != 0 && (capabilities(d) & 0x80) != 0) {
            return new Answer(ERR_NOT_SUPPORTED, null, null);
        }
        int refused = s.mClock.refusal(msg);
        if (refused != 0) {
            return new Answer(refused, null, null);
        }
        s.mClock.apply(msg);
        Network.Device leaderBefore = leader();
        if (msg.isPreferred() != null) {
            s.mPreferred = msg.isPreferred();
        }
        if (msg.getSource() != null) {
            s.mSource = msg.getSource();
        }
        if (msg.getSubdomainName() != null) {
            s.mSubdomain = msg.getSubdomainName();
        }
        if (msg.isFollowerOnly() != null) {
            s.mFollowerOnly = msg.isFollowerOnly();
        }
        if (msg.isUnicastDelayRequests() != null) {
            s.mUnicastDelayRequests = msg.isUnicastDelayRequests();
        }
        Network.Device leaderAfter = leader();
        Runnable after = null;
        if (leaderAfter != leaderBefore) {
            // every device now follows another leader: each tells the program
            after = () -> {
                for (Network.Device other : Network.get().devices()) {
                    if (other != d) {
                        DapiConmonClientNatives.broadcast(other, clockingStatus(other));
                    }
                }
            };
        }
        return new Answer(0, clockingStatus(d), after);
    }

    /**
     * The clock leader: the preferred device (of several, the one with the lowest MAC address),
     * else the device with the lowest MAC address; follower-only devices never lead.
     */
    static synchronized Network.Device leader() {
        Network.Device best = null;
        boolean bestPreferred = false;
        for (Network.Device d : Network.get().devices()) {
            State s = state(d);
            if (s.mFollowerOnly) {
                continue;
            }
            if (best == null || (s.mPreferred && !bestPreferred)
                || (s.mPreferred == bestPreferred && Arrays.compareUnsigned(d.mMac, best.mMac) < 0)) {
                best = d;
                bestPreferred = s.mPreferred;
            }
        }
        return best;
    }

    static synchronized IQuavetorMessage clockingStatus(Network.Device d) {
        State s = state(d);
        Network.Device leader = leader();
        boolean leading = leader == d;
        byte[] uuid = Arrays.copyOf(d.mMac, 6);
        byte[] leaderUuid = leader != null ? Arrays.copyOf(leader.mMac, 6) : null;
        PortStatus[] ports = {new PortStatus(leading ? PORT_STATE_LEADER : PORT_STATE_FOLLOWER)};
        ConmonClock c = s.mClock;
        // the PTPv2 multicast port of the clock, then the PTPv1 one; the settings list follows the ports
        PortStatusExt2[] v2 = c.portsExt2(ports[0].getState(), s.mAes67);
        PortStatusExt2[] v1 = DeviceConfiguration.portsExt2(d, leading);
        PortStatusExt2[] portsExt2 = Arrays.copyOf(v2, v2.length + v1.length);
        System.arraycopy(v1, 0, portsExt2, v2.length, v1.length);
        PortStatusExt3[] portsExt3 = c.portsExt3(s.mAes67);
        if (portsExt3.length > 0) {
            portsExt3 = Arrays.copyOf(portsExt3, portsExt2.length);
            Arrays.fill(portsExt3, v2.length, portsExt2.length, new PortStatusExt3(0, 0, 0, 0));
        }
        return new ClockingStatus(DapiFactoryNatives.MESSAGE_VERSION, 32, 0,
            c.mCapabilities, c.mExtCapabilities, c.mExtWriteFlags,
            leading ? CLOCK_STATE_LEADER : CLOCK_STATE_FOLLOWER, c.servoState(), s.mSource,
            0, s.mSource != 0 ? 1 : 0, s.mPreferred,
            (short) (leading ? 1 : 2), c.drift(), 0,
            c.mDantenessEnabled, c.mPriorityMapping, s.mSubdomain,
            uuid, leaderUuid, leaderUuid,
            ports, s.mUnicastDelayRequests, portsExt2, portsExt3,
            c.v2DomainNumber(), false, c.v2Dscp(), c.v2Priority1(), c.v2Priority2(), s.mFollowerOnly);
    }

    private static Answer uint32(Network.Device d, State s, Uint32Control msg, boolean settable, boolean rate) {
        if (msg.getValue() == null) {
            return new Answer(0, uint32Status(d, rate), null);
        }
        if (!settable) {
            return new Answer(ERR_NOT_SUPPORTED, null, null);
        }
        if (s.mLocked) {
            return new Answer(ERR_POLICY, null, null);
        }
        long value = msg.getValue();
        if (Arrays.stream(offered(d, rate)).noneMatch(v -> v == value)) {
            return new Answer(ERR_RANGE, null, null);
        }
        Runnable after = null;
        if ((rate ? d.mSampleRate : d.mEncoding) != value) {
            if (rate) {
                d.mSampleRate = (int) value;
            } else {
                d.mEncoding = (int) value;
            }
            after = () -> Network.get().changed(d, Network.CHANGED_TX_CHANNELS | Network.CHANGED_RX_CHANNELS);
        }
        return new Answer(0, uint32Status(d, rate), after);
    }

    /** The sample rates (rate) or the encodings device d offers. */
    private static long[] offered(Network.Device d, boolean rate) {
        return rate ? d.mSampleRates.clone() : Arrays.stream(d.mEncodings).asLongStream().toArray();
    }

    static IQuavetorMessage uint32Status(Network.Device d, boolean rate) {
        long current = rate ? d.mSampleRate : d.mEncoding;
        return new Uint32Status(DapiFactoryNatives.MESSAGE_VERSION, rate ? 128 : 130, 0, UPDATE_AT_ONCE, 0, current, current,
            offered(d, rate));
    }

    private static Answer reset(Network.Device d, State s, SysResetControl msg, boolean supported) {
        if (!supported) {
            return new Answer(ERR_NOT_SUPPORTED, null, null);
        }
        if (s.mLocked) {
            return new Answer(ERR_POLICY, null, null);
        }
        boolean factory = msg.getMode() == 1;
        int rate = d.mSampleRate;
        int encoding = d.mEncoding;
        boolean aes67 = s.mAes67;
        Runnable restored;
        if (factory) {
            s.reset(d);
            restored = DeviceConfiguration.factoryReset(d);
        } else {
            s.mAes67 = s.mAes67OnReboot;
            s.mInteropMode = s.mAes67 ? 1 : 0;
            restored = DeviceConfiguration.reboot(d, s);
        }
        boolean formatChanged = rate != d.mSampleRate || encoding != d.mEncoding;
        boolean aes67Changed = aes67 != s.mAes67;
        // the device comes back up and reports what it runs with now
        Runnable after = () -> {
            restored.run();
            if (formatChanged) {
                Network.get().changed(d, Network.CHANGED_TX_CHANNELS | Network.CHANGED_RX_CHANNELS);
            }
            if (aes67Changed) {
                // the RTP bits of its router properties, and the RTP flows it sends and receives
                Network.get().changed(d, Network.CHANGED_PROPERTIES | Network.CHANGED_TX_FLOWS);
            }
            broadcastStatuses(d);
        };
        return new Answer(0, null, after);
    }

    /** Device d reports what it runs with now. Call from a Loop callback. */
    static void broadcastStatuses(Network.Device d) {
        for (IQuavetorMessage status : statuses(d)) {
            DapiConmonClientNatives.broadcast(d, status);
        }
    }

    /** The values a device reports of itself after it starts. */
    private static List<IQuavetorMessage> statuses(Network.Device d) {
        List<IQuavetorMessage> out = new ArrayList<>();
        int caps = capabilities(d);
        out.add(clockingStatus(d));
        out.add(interfaceStatus(d, state(d)));
        if ((caps & 0x8) != 0) {
            out.add(uint32Status(d, true));
        }
        if ((caps & 0x10) != 0) {
            out.add(uint32Status(d, false));
        }
        if ((caps & 0x40000) != 0) {
            out.add(DeviceConfiguration.switchVlanStatus(d));
        }
        if ((caps & 0x04000000) != 0) {
            out.add(aes67Status(state(d)));
        }
        if ((caps & 0x08000000) != 0) {
            out.add(lockStatus(state(d)));
        }
        return out;
    }

    private static Answer interop(Network.Device d, State s, AES67Control msg, boolean supported) {
        if (!supported) {
            return new Answer(ERR_NOT_SUPPORTED, null, null);
        }
        boolean change = msg.getAES67Enable() != null || msg.getInteropMode() != null || msg.getRtpAudioEnabled() != null;
        if (change && s.mLocked) {
            return new Answer(ERR_POLICY, null, null);
        }
        if (msg.getAES67Enable() != null) {
            // AES67 mode changes at the next reboot
            s.mAes67OnReboot = msg.getAES67Enable();
        }
        if (msg.getInteropMode() != null) {
            s.mInteropMode = msg.getInteropMode();
        }
        return new Answer(0, aes67Status(s), null);
    }

    /** The AES67 mode is changed by its AES67 enable only, at the next reboot: RTP cannot be enabled on its own. */
    static IQuavetorMessage aes67Status(State s) {
        return new Aes67Status(DapiFactoryNatives.MESSAGE_VERSION, 4103, 0, s.mAes67, s.mAes67OnReboot, false, s.mInteropMode);
    }

    static IQuavetorMessage lockStatus(State s) {
        return new MillauLockStatus(DapiFactoryNatives.MESSAGE_VERSION, 4105, 0, s.mLocked, s.mEnrolled, LOCK_CAN_RESET, null);
    }
}

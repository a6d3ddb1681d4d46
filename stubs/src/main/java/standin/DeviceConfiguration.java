package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavetor.conmon.quavetor.ClearConfigControl;
import com.quavetor.conmon.quavetor.ClearConfigStatus;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.PortStatusExt2;
import com.quavetor.conmon.quavetor.SwitchVlanConfig;
import com.quavetor.conmon.quavetor.SwitchVlanControl;
import com.quavetor.conmon.quavetor.SwitchVlanStatus;
import com.quavetor.net.INetworkInterfaceAddresses;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the configuration a simulated device keeps and what restores it: its factory
 * state (the device's entry in the network file: default name, channel labels, subscriptions,
 * sample rate, encoding, latency, no multicast flows), the clearing of its configuration
 * (ClearConfigControl, answered with a ClearConfigStatus), its switch redundancy and switch VLAN
 * (each a current value and one for the next start, which a reboot applies), and its PTPv1
 * multicast clock port. A device entry allows these by its keys: "switchRedundancy" (true or
 * false, the value at the factory state), "switchVlans" ([{name, portMasks: [...]}], the VLAN
 * configurations, numbered from 1) with "switchVlan" (the id at the factory state, default 1),
 * "clearConfigModes" (the clear modes it offers: 1 all, 2 all but the network settings, 3 both)
 * with "clearConfigWithoutReboot" (true: a clear takes effect at once, else at the next start),
 * "subdomain" (its clock subdomain at the factory state, default "_DFLT") and "ptpV1Multicast"
 * (false: no PTPv1 multicast port).
 */
final class DeviceConfiguration {

    /** Capability bits (versions status) of switch redundancy, switch VLAN and clear config. */
    private static final int CAP_SWITCH_REDUNDANCY = 0x2000;
    private static final int CAP_SWITCH_VLAN = 0x40000;
    private static final int CAP_CLEAR_CONFIG = 0x400000;
    /** Capability bit (capabilities1) of a clear that needs no reboot. */
    private static final int CAP1_CLEAR_WITHOUT_REBOOT = 0x100000;

    /** The PTPv1 multicast port: PTP version 1 (IEEE 1588-2002), path type 1 (multicast). */
    private static final short PTP_V1 = 1;
    private static final short PATH_MULTICAST = 1;
    /** Port states, as the clocking status gives them: leader, follower. */
    private static final int PORT_STATE_LEADER = 6;
    private static final int PORT_STATE_FOLLOWER = 9;

    /** The switch settings of one device, and a clear that waits for its next start. */
    private static final class Settings {
        boolean mRedundancy;
        boolean mRedundancyOnReboot;
        int mVlan;
        int mVlanOnReboot;
        /** The clear mode the next start carries out, 0 for none. */
        int mPendingClear;

        Settings(Network.Device d) {
            reset(d);
        }

        /** The entry's values, for now and for the next start. */
        void reset(Network.Device d) {
            mRedundancy = d.mJson.has("switchRedundancy") && d.mJson.get("switchRedundancy").getAsBoolean();
            mRedundancyOnReboot = mRedundancy;
            mVlan = d.mJson.has("switchVlan") ? d.mJson.get("switchVlan").getAsInt() : 1;
            mVlanOnReboot = mVlan;
        }
    }

    private static final Map<Network.Device, Settings> sSettings = new IdentityHashMap<>();

    private DeviceConfiguration() {
    }

    private static synchronized Settings settings(Network.Device d) {
        return sSettings.computeIfAbsent(d, Settings::new);
    }

    /** The capability bits the device's entry adds by the keys that allow these settings. */
    static int capabilities(Network.Device d) {
        return (d.mJson.has("switchRedundancy") ? CAP_SWITCH_REDUNDANCY : 0)
            | (d.mJson.has("switchVlans") ? CAP_SWITCH_VLAN : 0)
            | (clearModes(d) != 0 ? CAP_CLEAR_CONFIG : 0);
    }

    /** The capabilities1 bits the device's entry adds. */
    static int capabilities1(Network.Device d) {
        return flag(d.mJson, "clearConfigWithoutReboot") ? CAP1_CLEAR_WITHOUT_REBOOT : 0;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int clearModes(Network.Device d) {
        return d.mJson.has("clearConfigModes") ? d.mJson.get("clearConfigModes").getAsInt() : 0;
    }

    /** The clock subdomain of the device's factory state. */
    static String subdomain(Network.Device d) {
        return d.mJson.has("subdomain") ? d.mJson.get("subdomain").getAsString() : "_DFLT";
    }

    /** The extended port statuses: the PTPv1 multicast port, unless the entry turns it off. */
    static PortStatusExt2[] portsExt2(Network.Device d, boolean leading) {
        if (d.mJson.has("ptpV1Multicast") && !d.mJson.get("ptpV1Multicast").getAsBoolean()) {
            return new PortStatusExt2[0];
        }
        return new PortStatusExt2[] {new PortStatusExt2(0, PTP_V1, PATH_MULTICAST, (short) 0, (short) 0, (short) 0,
            leading ? PORT_STATE_LEADER : PORT_STATE_FOLLOWER)};
    }

    /** The interface status flags: 0x1 switch redundancy now, 0x2 at the next start. */
    static synchronized int interfaceFlags(Network.Device d) {
        Settings s = settings(d);
        return (s.mRedundancy ? 1 : 0) | (s.mRedundancyOnReboot ? 2 : 0);
    }

    /** Switch redundancy from the next start on. */
    static synchronized void setSwitchRedundancy(Network.Device d, boolean redundancy) {
        settings(d).mRedundancyOnReboot = redundancy;
    }

    /** A SwitchVlanControl: a query, or the configuration for the next start. */
    static synchronized ConmonDevices.Answer switchVlan(Network.Device d, ConmonDevices.State state,
                                                        SwitchVlanControl msg) {
        if ((ConmonDevices.capabilities(d) & CAP_SWITCH_VLAN) == 0) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        if (msg.getConfigId() != null) {
            if (state.mLocked) {
                return new ConmonDevices.Answer(ConmonDevices.ERR_POLICY, null, null);
            }
            if (msg.getConfigId() < 1 || msg.getConfigId() > d.mJson.getAsJsonArray("switchVlans").size()) {
                return new ConmonDevices.Answer(ConmonDevices.ERR_RANGE, null, null);
            }
            settings(d).mVlanOnReboot = msg.getConfigId();
        }
        return new ConmonDevices.Answer(0, switchVlanStatus(d), null);
    }

    /**
     * The VLAN configurations of the entry, each with one port mask per VLAN (as many as the
     * configuration with the most), the ports of any of them, and the current and next ids.
     */
    static synchronized IQuavetorMessage switchVlanStatus(Network.Device d) {
        JsonArray entries = d.mJson.getAsJsonArray("switchVlans");
        int maxVlans = 0;
        for (JsonElement e : entries) {
            maxVlans = Math.max(maxVlans, e.getAsJsonObject().getAsJsonArray("portMasks").size());
        }
        SwitchVlanConfig[] configs = new SwitchVlanConfig[entries.size()];
        long ports = 0;
        for (int i = 0; i < configs.length; i++) {
            JsonObject o = entries.get(i).getAsJsonObject();
            long[] masks = new long[maxVlans];
            for (int v = 0; v < o.getAsJsonArray("portMasks").size(); v++) {
                masks[v] = o.getAsJsonArray("portMasks").get(v).getAsLong();
                ports |= masks[v];
            }
            configs[i] = new SwitchVlanConfig(i + 1, o.get("name").getAsString(), masks);
        }
        Settings s = settings(d);
        return new SwitchVlanStatus(DapiFactoryNatives.MESSAGE_VERSION, 20, 0, s.mVlan, s.mVlanOnReboot, ports, maxVlans,
            configs);
    }

    /**
     * A ClearConfigControl: a query answers the modes offered; a mode offered clears the
     * configuration at once when the device can, else at its next start. Either way the answer
     * reports the mode carried out.
     */
    static synchronized ConmonDevices.Answer clearConfig(Network.Device d, ConmonDevices.State state,
                                                         ClearConfigControl msg) {
        int modes = clearModes(d);
        if (modes == 0) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        int mode = msg.getActionMode();
        if (mode == ClearConfigControl.CONMON_QUAVETOR_CLEAR_CONFIG_QUERY) {
            return new ConmonDevices.Answer(0, clearConfigStatus(modes, 0), null);
        }
        if ((modes & mode) == 0) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_RANGE, null, null);
        }
        if (state.mLocked) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_POLICY, null, null);
        }
        Runnable after = null;
        if ((ConmonDevices.capabilities1(d) & CAP1_CLEAR_WITHOUT_REBOOT) != 0) {
            // once the program has the answer: the device may take another name
            after = () -> Loop.post(d, () -> {
                Runnable cleared;
                synchronized (ConmonDevices.class) {
                    cleared = clear(d, state, mode);
                }
                cleared.run();
                ConmonDevices.broadcastStatuses(d);
            });
        } else {
            settings(d).mPendingClear = mode;
        }
        return new ConmonDevices.Answer(0, clearConfigStatus(modes, mode), after);
    }

    private static IQuavetorMessage clearConfigStatus(int supported, int executed) {
        return new ClearConfigStatus(DapiFactoryNatives.MESSAGE_VERSION, 120, 0, supported, executed);
    }

    /**
     * Clears the configuration in mode (1 all, 2 all but the network settings): the factory state
     * but for the enrolment and the lock, which clearing the configuration leaves.
     */
    private static synchronized Runnable clear(Network.Device d, ConmonDevices.State state, int mode) {
        boolean enrolled = state.mEnrolled;
        INetworkInterfaceAddresses addresses = state.mAddressesOnReboot;
        state.reset(d);
        state.mEnrolled = enrolled;
        boolean keepNetwork = mode == ClearConfigControl.CONMON_QUAVETOR_CLEAR_CONFIG_KEEP_NETWORK;
        if (keepNetwork) {
            state.mAddressesOnReboot = addresses;
        }
        return restore(d, !keepNetwork);
    }

    /**
     * The device starts again: the switch settings for the next start become current, and a
     * clear that waited for the start is carried out. Returns what tells the program of the
     * changes to the device's channels, to run on the event thread.
     */
    static synchronized Runnable reboot(Network.Device d, ConmonDevices.State state) {
        Settings s = settings(d);
        Runnable cleared = s.mPendingClear != 0 ? clear(d, state, s.mPendingClear) : () -> { };
        s.mPendingClear = 0;
        s.mRedundancy = s.mRedundancyOnReboot;
        s.mVlan = s.mVlanOnReboot;
        return cleared;
    }

    /**
     * A factory reset: the entry's state in full, its enrolment too. Returns what tells the
     * program, as reboot does.
     */
    static synchronized Runnable factoryReset(Network.Device d) {
        Settings s = settings(d);
        s.mPendingClear = 0;
        Runnable restored = restore(d, true);
        s.reset(d);
        return () -> {
            restored.run();
            AbstractDapiDiscovererNatives.enrolmentChanged();
        };
    }

    /**
     * Returns device d to its entry in the file, its switch settings for the next start too when
     * network: its
     * default name, the entry's channel labels and subscriptions of every media type (none where it
     * gives none), its sample rate, encoding, latency and AES67 multicast prefix, its hardware
     * values, and no multicast or RTP receive flows. Returns what tells the program:
     * a new name withdraws the device and announces it under that name; the channels, flows and
     * properties are read again.
     */
    private static Runnable restore(Network.Device d, boolean network) {
        if (network) {
            Settings s = settings(d);
            boolean redundancy = s.mRedundancy;
            int vlan = s.mVlan;
            s.reset(d);
            s.mRedundancy = redundancy;
            s.mVlan = vlan;
        }
        JsonObject o = d.mJson;
        String oldName = d.mName;
        d.mName = d.mDefaultName;
        JsonArray tx = o.getAsJsonArray("tx");
        for (int i = 0; i < tx.size() && i < d.mTx.size(); i++) {
            d.mTx.get(i).mName = tx.get(i).getAsString();
        }
        JsonArray rx = o.getAsJsonArray("rx");
        for (int i = 0; i < rx.size() && i < d.mRx.size(); i++) {
            Network.RxChannel ch = d.mRx.get(i);
            ch.mName = rx.get(i).getAsString();
            ch.mTxChannel = null;
            ch.mTxDevice = null;
        }
        d.media(MediaChannels.AUDIO).subscribe(o);
        d.mSampleRate = o.get("sampleRate").getAsInt();
        d.mEncoding = o.get("encoding").getAsInt();
        d.mLatencyUs = o.get("latencyUs").getAsLong();
        d.mMulticastFlows.clear();
        MediaChannels.read(d, d.mMedia);
        Aes67Flows.reset(d);
        DapiRouterCommsNatives.properties(d)[12] = DapiRouterCommsNatives.aes67Prefix(d);
        ConmonHardware.reset(d);
        return () -> {
            if (!oldName.equals(d.mName)) {
                AbstractDapiDiscovererNatives.renamed(oldName, d);
            }
            Network.get().changed(d, Network.CHANGED_TX_CHANNELS | Network.CHANGED_RX_CHANNELS
                | Network.CHANGED_TX_FLOWS | Network.CHANGED_PROPERTIES);
        };
    }
}

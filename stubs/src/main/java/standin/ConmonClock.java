package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.quavetor.conmon.quavetor.ClockingControl;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.quavetor.PortStatusExt2;
import com.quavetor.conmon.quavetor.PortStatusExt3;

/**
 * Stands in for the PTP clock of one simulated device as its clocking status reports it: the
 * clock capabilities and ext write flags of its entry in the network file ("clockCapabilities",
 * "clockExtCapabilities", "clockExtWriteFlags"); the PTPv2 settings the program may change
 * (priority mapping and its Dante-ness, DSCP, domain number, priorities 1 and 2, v2 on or off,
 * and the sync interval, announce interval and multicast TTL of its PTPv2 multicast port, which
 * it has when it has any ext capability or runs AES67), where a setting it has but may not write is refused and
 * one it does not have is ignored; and how the clock behaves reading by reading: its offset (the
 * drift the status reports) moves from 0 towards the entry's "clockOffset" (one offset, or a list
 * of offsets that it follows in turn, over and over) by "clockOffsetStep" a reading (at once
 * without a step), and for "clockSyncLoss" [first reading (from 1), number of readings] its servo is not
 * locked.
 */
final class ConmonClock {

    /** Clock capabilities unless the entry says otherwise: subdomain names. */
    private static final int DEFAULT_CAPABILITIES = 0x4;

    /** Ext capability bits (IConmonModel.IClock) of the settings the program may write. */
    private static final int EXT_V2_PRIORITIES = 0x2;
    private static final int EXT_V2_DOMAIN = 0x4;
    private static final int EXT_V2_INTERVALS = 0x10;
    private static final int EXT_PORT_TTL = 0x20;
    private static final int EXT_V2_DSCP = 0x40;
    private static final int EXT_DANTENESS = 0x80;
    private static final int EXT_PRIORITY_MAPPINGS = 0x200;

    /** Servo states (IPtpConstants): locked to the leader, or still syncing. */
    private static final int SERVO_SYNC = 3;
    private static final int SERVO_SYNCING = 2;

    /** What the status gives for a value the device does not have. */
    private static final int NOT_KEPT = 0xFFFF;

    /** Port of the PTPv2 multicast path, and the port state of a disabled port. */
    private static final int V2_PORT_ID = 1;
    private static final short PTP_V2 = 2;
    private static final short PATH_MULTICAST = 1;
    private static final int PORT_DISABLED = 3;

    final int mCapabilities;
    final int mExtCapabilities;
    final int mExtWriteFlags;
    /** 1 automatic, 2 manual (the v2 priorities the device is given); 0 without priority mappings. */
    int mPriorityMapping;
    boolean mDantenessEnabled = true;
    private int mV2Dscp = 0xb8;
    /** The PTPv2 domain, which the AES67 flows of the device advertise too. */
    int mV2DomainNumber;
    private int mV2Priority1 = 128;
    private int mV2Priority2 = 128;
    private boolean mV2Enabled = true;
    private int mV2SyncInterval = -2;
    private int mV2AnnounceInterval;
    private int mV2MulticastTtl = 16;

    /** The offsets the clock moves to in turn, and how far it moves a reading (0: at once). */
    private final int[] mOffsets;
    private final int mOffsetStep;
    /** The offset now, and the index in mOffsets of the one it moves to. */
    private int mDrift;
    private int mTarget;
    private final int mSyncLossFrom;
    private final int mSyncLossReadings;
    /** Readings of the clock so far. */
    private int mReadings;

    ConmonClock(Network.Device d) {
        JsonObject o = d.mJson;
        mCapabilities = o.has("clockCapabilities") ? ConmonDevices.bits(d, "clockCapabilities") : DEFAULT_CAPABILITIES;
        mExtCapabilities = ConmonDevices.bits(d, "clockExtCapabilities");
        mExtWriteFlags = ConmonDevices.bits(d, "clockExtWriteFlags");
        mPriorityMapping = (mExtCapabilities & EXT_PRIORITY_MAPPINGS) != 0 ? 1 : 0;
        JsonElement offsets = o.has("clockOffset") ? o.get("clockOffset") : new JsonPrimitive(0);
        JsonArray list = offsets.isJsonArray() ? offsets.getAsJsonArray() : new JsonArray();
        if (!offsets.isJsonArray()) {
            list.add(offsets);
        }
        mOffsets = new int[list.size()];
        for (int i = 0; i < mOffsets.length; i++) {
            mOffsets[i] = list.get(i).getAsInt();
        }
        mOffsetStep = o.has("clockOffsetStep") ? Math.abs(o.get("clockOffsetStep").getAsInt()) : 0;
        JsonArray loss = o.has("clockSyncLoss") ? o.getAsJsonArray("clockSyncLoss") : null;
        mSyncLossFrom = loss != null ? loss.get(0).getAsInt() : 0;
        mSyncLossReadings = loss != null ? loss.get(1).getAsInt() : 0;
    }

    /**
     * The program reads the clock once more: the offset moves a step towards the offset it
     * follows; once there, it follows the next one of the list (the first after the last).
     */
    void read() {
        mReadings++;
        int target = mOffsets[mTarget];
        long gap = (long) target - mDrift;
        if (mOffsetStep == 0 || Math.abs(gap) <= mOffsetStep) {
            mDrift = target;
            mTarget = (mTarget + 1) % mOffsets.length;
        } else {
            mDrift += Long.signum(gap) * mOffsetStep;
        }
    }

    /** The offset at this reading. */
    int drift() {
        return mDrift;
    }

    /** The servo state at this reading. */
    int servoState() {
        boolean lost = mReadings >= mSyncLossFrom && mReadings < mSyncLossFrom + mSyncLossReadings;
        return lost ? SERVO_SYNCING : SERVO_SYNC;
    }

    int v2Dscp() {
        return has(EXT_V2_DSCP) ? mV2Dscp : NOT_KEPT;
    }

    int v2DomainNumber() {
        return has(EXT_V2_DOMAIN) ? mV2DomainNumber : NOT_KEPT;
    }

    int v2Priority1() {
        return has(EXT_V2_PRIORITIES) ? mV2Priority1 : NOT_KEPT;
    }

    int v2Priority2() {
        return has(EXT_V2_PRIORITIES) ? mV2Priority2 : NOT_KEPT;
    }

    /** Whether msg sets any of the values kept here. */
    static boolean sets(ClockingControl msg) {
        return msg.isDantenessDisabled() != null || msg.getPriorityMapping() != null || msg.getV2Dscp() != null
            || msg.getV2DomainNumber() != null || msg.getV2Priority1() != null || msg.getV2Priority2() != null
            || msg.isV2Enabled() != null || msg.getPortConfigs() != null;
    }

    /**
     * ConmonDevices.ERR_NOT_SUPPORTED when msg changes a value whose ext capability the device has
     * but may not write, else 0. Sending the value the device has is no change; a value of an ext
     * capability the device does not have, or of a port it does not have, is ignored.
     */
    int refusal(ClockingControl msg) {
        boolean allowed = writable(EXT_DANTENESS, msg.isDantenessDisabled(), !mDantenessEnabled)
            && writable(EXT_PRIORITY_MAPPINGS, msg.getPriorityMapping(), mPriorityMapping)
            && writable(EXT_V2_DSCP, msg.getV2Dscp(), mV2Dscp)
            && writable(EXT_V2_DOMAIN, msg.getV2DomainNumber(), mV2DomainNumber)
            && writable(EXT_V2_PRIORITIES, msg.getV2Priority1(), mV2Priority1)
            && writable(EXT_V2_PRIORITIES, msg.getV2Priority2(), mV2Priority2);
        if (msg.getPortConfigs() != null) {
            for (PortConfig port : msg.getPortConfigs()) {
                allowed &= !isV2Port(port) || (writable(EXT_V2_INTERVALS, port.getV2SyncInterval(), mV2SyncInterval)
                    && writable(EXT_V2_INTERVALS, port.getV2AnnounceInterval(), mV2AnnounceInterval)
                    && writable(EXT_PORT_TTL, port.getMulticastTTL(), mV2MulticastTtl));
            }
        }
        return allowed ? 0 : ConmonDevices.ERR_NOT_SUPPORTED;
    }

    private boolean writable(int bit, Object value, Object current) {
        return value == null || value.equals(current) || (mExtCapabilities & bit) == 0 || (mExtWriteFlags & bit) != 0;
    }

    private boolean isV2Port(PortConfig port) {
        return mExtCapabilities != 0 && port.getPortId() != null && port.getPortId() == V2_PORT_ID;
    }

    /** Whether the device has the ext capability of bit, so that it keeps the value. */
    private boolean has(int bit) {
        return (mExtCapabilities & bit) != 0;
    }

    /** Takes the values msg sets that the device keeps; refusal(msg) has allowed them. */
    void apply(ClockingControl msg) {
        if (msg.isDantenessDisabled() != null && has(EXT_DANTENESS)) {
            mDantenessEnabled = !msg.isDantenessDisabled();
        }
        if (msg.getPriorityMapping() != null && has(EXT_PRIORITY_MAPPINGS)) {
            mPriorityMapping = msg.getPriorityMapping();
        }
        if (msg.getV2Dscp() != null && has(EXT_V2_DSCP)) {
            mV2Dscp = msg.getV2Dscp();
        }
        if (msg.getV2DomainNumber() != null && has(EXT_V2_DOMAIN)) {
            mV2DomainNumber = msg.getV2DomainNumber();
        }
        if (msg.getV2Priority1() != null && has(EXT_V2_PRIORITIES)) {
            mV2Priority1 = msg.getV2Priority1();
        }
        if (msg.getV2Priority2() != null && has(EXT_V2_PRIORITIES)) {
            mV2Priority2 = msg.getV2Priority2();
        }
        if (msg.isV2Enabled() != null && mExtCapabilities != 0) {
            mV2Enabled = msg.isV2Enabled();
        }
        if (msg.getPortConfigs() == null) {
            return;
        }
        for (PortConfig port : msg.getPortConfigs()) {
            if (!isV2Port(port)) {
                continue;
            }
            if (port.getV2SyncInterval() != null && has(EXT_V2_INTERVALS)) {
                mV2SyncInterval = port.getV2SyncInterval();
            }
            if (port.getV2AnnounceInterval() != null && has(EXT_V2_INTERVALS)) {
                mV2AnnounceInterval = port.getV2AnnounceInterval();
            }
            if (port.getMulticastTTL() != null && has(EXT_PORT_TTL)) {
                mV2MulticastTtl = port.getMulticastTTL();
            }
        }
    }

    /**
     * The PTPv2 multicast port, in portState while v2 is on, when the device has any ext
     * capability or runs AES67 (aes67); none otherwise.
     */
    PortStatusExt2[] portsExt2(int portState, boolean aes67) {
        if (mExtCapabilities == 0 && !aes67) {
            return new PortStatusExt2[0];
        }
        return new PortStatusExt2[] {new PortStatusExt2(V2_PORT_ID, PTP_V2, PATH_MULTICAST, (short) 0,
            (short) (mV2Enabled ? 0 : 1), (short) 0, mV2Enabled ? portState : PORT_DISABLED)};
    }

    /** The settings of the ports of portsExt2, on the first network. */
    PortStatusExt3[] portsExt3(boolean aes67) {
        if (mExtCapabilities == 0 && !aes67) {
            return new PortStatusExt3[0];
        }
        return new PortStatusExt3[] {new PortStatusExt3(0, mV2SyncInterval, mV2AnnounceInterval, mV2MulticastTtl)};
    }
}

/*
 * Holds a clocking status report whose values are all supplied once, through one long constructor,
 * and then only read back through getters, since the class has no setters. Scalar settings sit in
 * primitive fields. The three UUIDs and the three port arrays are stored by reference and come
 * back unchanged from their getters or through read-only list views. numPorts and the Ext2 and
 * Ext3 list getters turn a null array into zero or an empty list, so callers can loop without null
 * checks. toString renders every value after the superclass text, with some values in hex and
 * arrays shown element by element.
 */
package com.quavetor.conmon.quavetor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ClockingStatus extends QuavetorMessage {
    /**
     * toString prints the capability, extended-capability and extended-write-flag values in
     * hexadecimal, e.g. 255 as 0xff, while the state fields below print in decimal.
     */
    private int mCapabilities;
    private int mExtCapabilities;
    private int mClockState;
    private int mServoState;
    private int mMuteState;
    private int mWordClockState;
    private int mClockSource;
    private boolean mIsPreferred;
    private short mStratum;

    private int mDrift;

    private int mMaxDrift;

    private boolean mDantenessEnabled;

    private int mPriorityMapping;

    private String mSubdomainName;

    /**
     * The three UUID arrays are stored as given, without copying, and their getters return those
     * same arrays, so a caller that writes into one changes this status.
     */
    private byte[] mUuid;
    private byte[] mMasterUuid;
    private byte[] mGrandmasterUuid;

    /**
     * Any of the three port arrays may be null, and numPorts and the list getters count a null
     * array as zero entries.
     */
    private PortStatus[] mPorts;

    private boolean mUnicastDelayRequests;

    private PortStatusExt2[] mPortsExt2;

    private PortStatusExt3[] mPortsExt3;

    private int mV2DomainNumber;

    private boolean mIsPreferredLocked;

    private int mV2Dscp;

    private int mV2Priority1;

    private int mV2Priority2;

    private boolean mFollowerOnly;

    private int mExtWriteFlags;

    /**
     * The parameter order differs from the field order in places, for example extWriteFlags comes
     * third and clockSource comes before muteState, so callers must match arguments by position in
     * this signature. The closing assert checks the UUID pairing only when the JVM runs with
     * assertions enabled.
     */
    public ClockingStatus(int version, int type, long congestionDelayUS,
                          int capabilities, int extCapabilities, int extWriteFlags,
                          int clockState, int servoState, int clockSource,
                          int muteState, int wordClockState, boolean isPreferred,
                          short stratum, int drift, int maxDrift,
                          boolean dantenessEnabled, int priorityMapping, String subdomainName,
                          byte[] uuid, byte[] masterUuid, byte[] grandmasterUuid,
                          PortStatus[] ports, boolean unicastDelayRequests, PortStatusExt2[] portsExt2,
                          PortStatusExt3[] portsExt3,
                          int v2DomainNumber, boolean isPreferredLocked, int v2Dscp, int v2Priority1,
                          int v2Priority2, boolean followerOnly) {
        super(version, type, congestionDelayUS);
        this.mCapabilities = capabilities;
        this.mExtCapabilities = extCapabilities;
        this.mExtWriteFlags = extWriteFlags;
        this.mClockState = clockState;
        this.mServoState = servoState;
        this.mClockSource = clockSource;
        this.mMuteState = muteState;
        this.mWordClockState = wordClockState;
        this.mIsPreferred = isPreferred;
        this.mStratum = stratum;
        this.mDrift = drift;
        this.mMaxDrift = maxDrift;
        this.mDantenessEnabled = dantenessEnabled;
        this.mPriorityMapping = priorityMapping;
        this.mSubdomainName = subdomainName;
        this.mUuid = uuid;
        this.mMasterUuid = masterUuid;
        this.mGrandmasterUuid = grandmasterUuid;
        this.mPorts = ports;
        this.mUnicastDelayRequests = unicastDelayRequests;
        this.mPortsExt2 = portsExt2;
        this.mPortsExt3 = portsExt3;
        this.mV2DomainNumber = v2DomainNumber;
        this.mIsPreferredLocked = isPreferredLocked;
        this.mV2Dscp = v2Dscp;
        this.mV2Priority1 = v2Priority1;
        this.mV2Priority2 = v2Priority2;
        this.mFollowerOnly = followerOnly;

        // either both UUIDs are specified, or both are not specified
        assert (mMasterUuid == null) == (mGrandmasterUuid == null);
    }

    public int getCapabilities() {
        return mCapabilities;
    }
    public int getExtCapabilities() {
        return mExtCapabilities;
    }
    public int getClockState() {
        return mClockState;
    }
    public int getServoState() {
        return mServoState;
    }
    public int getMuteState() {
        return mMuteState;
    }
    public int getWordClockState() {
        return mWordClockState;
    }
    public int getClockSource() {
        return mClockSource;
    }
    public boolean isPreferred() {
        return mIsPreferred;
    }
    public short getStratum() {
        return mStratum;
    }
    public int getDrift() {
        return mDrift;
    }
    public int getMaxDrift() {
        return mMaxDrift;
    }
    public String getSubdomainName() {
        return mSubdomainName;
    }
    public byte[] getUuid() {
        return mUuid;
    }
    public byte[] getMasterUuid() {
        return mMasterUuid;
    }
    public byte[] getGrandmasterUuid() {
        return mGrandmasterUuid;
    }

    /**
     * Returns 0 when no port array was supplied, so a loop from 0 to numPorts() also works in that
     * case.
     */
    public int numPorts() {
        return (mPorts != null) ? mPorts.length : 0;
    }
    /**
     * Has no bounds or null check: an index outside 0..numPorts()-1 throws
     * ArrayIndexOutOfBoundsException and a null array throws NullPointerException, so check
     * numPorts first.
     */
    public PortStatus portAtIndex(int index) {
        return mPorts[index];
    }

    public boolean isUnicastDelayRequests() {
        return mUnicastDelayRequests;
    }

    /**
     * Arrays.asList wraps the array without copying, and unmodifiableList blocks add, remove and
     * set through the view. The list therefore shows the stored array, and a null array gives the
     * shared empty list rather than null.
     */
    public List<PortStatusExt2> getPortStatusesExt2() {
        if (null != mPortsExt2) {
            return Collections.unmodifiableList(Arrays.asList(mPortsExt2));
        }
        return Collections.emptyList();
    }

    /**
     * Works like getPortStatusesExt2 for the Ext3 array: a read-only view backed by the array, or
     * an empty list when none was supplied.
     */
    public List<PortStatusExt3> getPortStatusesExt3() {
        if (null != mPortsExt3) {
            return Collections.unmodifiableList(Arrays.asList(mPortsExt3));
        }

        return Collections.emptyList();
    }

    public int getV2DomainNumber() {
        return mV2DomainNumber;
    }

    public boolean isPreferredLocked() {
        return mIsPreferredLocked;
    }

    public int getV2Dscp() {
        return mV2Dscp;
    }

    public int getV2Priority1() {
        return mV2Priority1;
    }

    public int getV2Priority2() {
        return mV2Priority2;
    }

    public int getPriorityMapping() {
        return mPriorityMapping;
    }

    public boolean isDantenessEnabled() {
        return mDantenessEnabled;
    }

    public boolean isFollowerOnly() {
        return mFollowerOnly;
    }

    public int getExtWriteFlags() {
        return mExtWriteFlags;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" capabilities=0x").append(Integer.toHexString(mCapabilities));
        builder.append(" extCapabilities=0x").append(Integer.toHexString(mExtCapabilities));
        builder.append(" extWriteFlags=0x").append(Integer.toHexString(mExtWriteFlags));
        builder.append(" clockState=").append(mClockState);
        builder.append(" servoState=").append(mServoState);
        builder.append(" muteState=").append(mMuteState);
        builder.append(" wordClockState=").append(mWordClockState);
        builder.append(" clockSource=").append(mClockSource);
        builder.append(" isPreferred=").append(mIsPreferred);
        builder.append(" stratum=").append(mStratum);
        builder.append(" drift=").append(mDrift);
        builder.append(" maxDrift=").append(mMaxDrift);
        builder.append(" dantenessEnabled=").append(mDantenessEnabled);
        builder.append(" priorityMapping=").append(mPriorityMapping);
        builder.append(" subdomainName=").append(mSubdomainName);
        // Arrays.toString prints bytes as signed decimals, so a UUID byte 0xff shows as -1.
        builder.append(" uuid=").append((mUuid != null) ? Arrays.toString(mUuid) : "null");
        builder.append(" masterUuid=").append((mMasterUuid != null) ? Arrays.toString(mMasterUuid) : "null");
        builder.append(" grandmasterUuid=").append((mGrandmasterUuid != null) ? Arrays.toString(mGrandmasterUuid) : "null");
        builder.append(" unicastDelayRequests=").append(mUnicastDelayRequests);
        builder.append(" v2DomainNumber=").append(mV2DomainNumber);
        builder.append(" isPreferredLocked=").append(mIsPreferredLocked);
        builder.append(" v2Dscp=").append(mV2Dscp);
        builder.append(" v2Priority1=").append(mV2Priority1);
        builder.append(" v2Priority2=").append(mV2Priority2);
        builder.append(" followerOnly=").append(mFollowerOnly);
        // Ports are labelled by array index, e.g. two ports give " ports=[Port0(...),
        // Port1(...)]", an empty array gives " ports=[]" and a null array gives " ports=null".
        if (mPorts != null) {
            builder.append(" ports=[");
            for (int i = 0; i < mPorts.length; i++) {
                // The separator goes before every element except the first, so no trailing comma
                // is left.
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append("Port")
                        .append(i)
                        .append("(")
                        .append(mPorts[i].toString())
                        .append(")");
            }
            builder.append("]");
        } else {
            builder.append(" ports=null");
        }

        // Ext2 entries use the label PortExt2_ plus the index, e.g. "PortExt2_0(...)", and follow
        // the same null and separator rules as the main port list.
        if (null != mPortsExt2) {
            builder.append(" portsExt2=[");
            for (int i = 0; i < mPortsExt2.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append("PortExt2_")
                       .append(i)
                       .append("(")
                       .append(mPortsExt2[i].toString())
                       .append(")");
            }
            builder.append("]");
        } else {
            builder.append(" portsExt2=null");
        }

        // Ext3 entries likewise become "PortExt3_0(...)", "PortExt3_1(...)", and a null array
        // prints portsExt3=null.
        if (null != mPortsExt3) {
            builder.append(" portsExt3=[");
            for (int i = 0; i < mPortsExt3.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append("PortExt3_")
                        .append(i)
                        .append("(")
                        .append(mPortsExt3[i].toString())
                        .append(")");
            }
            builder.append("]");
        } else {
            builder.append(" portsExt3=null");
        }

        return builder.toString();
    }
}

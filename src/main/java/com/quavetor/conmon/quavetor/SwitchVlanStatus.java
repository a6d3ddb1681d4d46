package com.quavetor.conmon.quavetor;

/**
 * QuavetorMessage for SwitchVlanStatus.
 */
public class SwitchVlanStatus extends QuavetorMessage {

    /**
     * The currently active VLAN Config ID
     */
    private int mCurrentId;

    /**
     * The pending VLAN Config ID which requires switch / reboot to activate
     */
    private int mRebootId;

    /**
     * The ports on which VLANs are supported
     */
    private long mPortsMask;

    /**
     * The maximum number of VLANs supported
     */
    private int mMaxVlans;

    /**
     * The VLAN configs supported by this device.
     */
    private SwitchVlanConfig[] mConfigs;

    public SwitchVlanStatus(int version,
                            int type,
                            long congestionDelayUS,
                            int currentId,
                            int rebootId,
                            long portsMask,
                            int maxVlans,
                            SwitchVlanConfig[] configs) {
        super(version,
              type,
              congestionDelayUS);
        mCurrentId = currentId;
        mRebootId = rebootId;
        mPortsMask = portsMask;
        mMaxVlans = maxVlans;
        // The array is kept by reference and not copied, so later changes to it by the caller show
        // up through configAtIndex.
        mConfigs = configs;
    }

    // Getters for this object

    public int getCurrentId() {
        return mCurrentId;
    }

    public int getRebootId() {
        return mRebootId;
    }

    public long getPortsMask() {
        return mPortsMask;
    }

    public int getMaxVlans() {
        return mMaxVlans;
    }

    /**
     * A null config array counts as empty, so callers can loop from 0 to numConfigs() without a
     * null check.
     */
    public int numConfigs() {
        return mConfigs != null ? mConfigs.length : 0;
    }

    /**
     * No bounds or null check: index must lie in 0..numConfigs()-1, or the array access throws,
     * including when configs is null.
     */
    public SwitchVlanConfig configAtIndex(int index) {
        return mConfigs[index];
    }

    // toString() convenience

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" currentId=").append(mCurrentId);
        sb.append(" rebootId=").append(mRebootId);
        // Printed as unsigned hex, so a mask with only ports 0 and 2 set shows as portsMask=0x5,
        // and bit 63 never prints as a negative number.
        sb.append(" portsMask=0x").append(Long.toHexString(mPortsMask));
        sb.append(" maxVlans=").append(mMaxVlans);
        sb.append(" numConfigs=").append(numConfigs());
        if (mConfigs != null) {
            sb.append(" configs=[");
            for (int i = 0; i < mConfigs.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append("Config").append(i).append("(").append(mConfigs[i].toString()).append(")");
            }
            sb.append("]");
        }
        return sb.toString();
    }
}

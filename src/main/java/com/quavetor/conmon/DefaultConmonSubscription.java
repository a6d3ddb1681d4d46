/*
 * Records a subscription's channel type, device name, instance id and status. The fields change
 * only through update, which overwrites each field that differs and reports whether any did.
 * Before the first update the ints are 0 and the references are null.
 */
package com.quavetor.conmon;

public class DefaultConmonSubscription implements IConmonSubscription {
    private int mChannelType;
    private String mDeviceName;
    private InstanceId mInstanceId;
    private int mStatus;

    /**
     * Null-aware equality: two nulls are equal, exactly one null is unequal, and otherwise
     * a.equals(b) decides.
     */
    public static boolean safeEquals(Object a, Object b) {
        if ((a == null) && (b == null)) {
            return true;
        } else if ((a == null) || (b == null)) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    public int getChannelType() { return mChannelType; }
    public String getDeviceName() { return mDeviceName; }
    public InstanceId getInstanceId() { return mInstanceId; }
    public int getStatus() { return mStatus; }

    protected boolean update(int channelType, String deviceName,
        InstanceId instanceId, int status) {

        // Every field is checked rather than stopping at the first difference, so one call brings
        // the whole record up to date. For example, a call with only a new status returns true and
        // changes only mStatus.
        boolean changes = false;

        if (mChannelType != channelType) {
            mChannelType = channelType;
            changes = true;
        }
        if (!safeEquals(mDeviceName, deviceName)) {
            mDeviceName = deviceName;
            changes = true;
        }
        if (!safeEquals(mInstanceId, instanceId)) {
            mInstanceId = instanceId;
            changes = true;
        }
        if (mStatus != status) {
            mStatus = status;
            changes = true;
        }

        return changes;
    }

}

package com.quavetor.conmon.quavetor;

import com.quavetor.net.Eui64;

/**
 * Representation of the MSG_TYPE_NWK_LOCK_STATUS message.
 *
 */
public class MillauLockStatus extends QuavetorMessage {

    private boolean mIsLocked;
    private boolean mIsEnrolled;
    private int mResetStatus;
    private MillauLockDeviceId[] mDeviceIds;

    /**
     * Creates a Millau lock status.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     * @param is_locked whether is locked.
     * @param is_enrolled whether is enrolled.
     * @param resetStatus the reset status.
     * @param deviceIds the device IDs.
     */
    public MillauLockStatus(int version, int type, long congestionDelayUS, boolean is_locked, boolean is_enrolled,
                            int resetStatus, MillauLockDeviceId[] deviceIds) {
        super(version, type, congestionDelayUS);
        mIsLocked = is_locked;
        mIsEnrolled = is_enrolled;
        mResetStatus = resetStatus;

        // A null array stays null. numVisibleDevices then reports zero and deviceIdAtIndex returns
        // null.
        if(deviceIds != null) {
            mDeviceIds = deviceIds;
        } else {
            mDeviceIds = null;
        }
    }

    /**
     * Whether the device is locked.
     * @return whether the device is locked.
     */
    public boolean isLocked() { return mIsLocked; }

    /**
     * Whether the device is enrolled.
     * @return whether the device is enrolled.
     */
    public boolean isEnrolled() { return mIsEnrolled; }

    /**
     * The reset status.
     * @return the reset status.
     */
    public int canResetStatus() { return mResetStatus; }

    /**
     * The number of visible devices.
     * @return the number of visible devices.
     */
    public int numVisibleDevices() { return mDeviceIds != null ? mDeviceIds.length : 0; }

    /**
     * Get the lock device ID at the given index.
     * @param index the index.
     * @return the lock device ID at the given index.
     */
    public Eui64 deviceIdAtIndex(int index) {
        // Returns null for a null array or for an index at or past the end. With two devices,
        // index 2 gives 2+1 > 2. The index must not be negative.
        if(mDeviceIds == null) {
            return null;
        } else if(index+1 > mDeviceIds.length) {
            return null;
        }
        return mDeviceIds[index].getLockDeviceId();
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" locked=").append(mIsLocked);
        sb.append(" enrolled=").append(mIsEnrolled);
        sb.append(" resetStatus=").append(mResetStatus);
        sb.append(" visibleDevices=").append(numVisibleDevices());
        if (mDeviceIds != null) {
            sb.append(" devices=[");
            for (int i = 0; i < mDeviceIds.length; i++) {
                if (i > 0)
                    sb.append(", ");
                // Goes through deviceIdAtIndex, so each entry prints as its Eui64 rather than as
                // MillauLockDeviceId{...}.
                sb.append(deviceIdAtIndex(i));
            }
            sb.append("]");
        }
        return sb.toString();
    }
}

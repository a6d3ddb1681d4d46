package com.quavetor.conmon.quavetor;

import com.quavetor.net.Eui64;

/**
 * Representation of MillauLockDeviceId structure in
 * the {@link Messages#MSG_TYPE_NWK_LOCK_STATUS}
 * message.
 *
 */
public class MillauLockDeviceId {

    /**
     * Wraps a single Eui64 as given. It is set only in the constructor and may be null.
     */
    private Eui64 mDeviceId;

    /**
     * Create a Millau lock device ID.
     * @param id the device ID.
     */
    public MillauLockDeviceId(Eui64 id) {
        mDeviceId = id;
    }

    /**
     * Get the lock device ID.
     * @return the lock device ID.
     */
    public Eui64 getLockDeviceId() {
        return mDeviceId;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        return "MillauLockDeviceId{" +
                "deviceId=" + mDeviceId +
                '}';
    }
}

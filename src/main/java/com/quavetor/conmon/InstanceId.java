/*
 * Identifies one conmon instance by a device id and a process id, built from raw id bytes or from
 * an existing Id64.
 */
package com.quavetor.conmon;

import com.quavetor.util.Id64;

public class InstanceId {

    private Id64 mDeviceId;
    private int mProcessId;

    public InstanceId(byte[] deviceId, int processId) {
        mDeviceId = new Id64(deviceId);
        mProcessId = processId;
    }

    public InstanceId(Id64 deviceId, int processId) {
        mDeviceId = deviceId;
        mProcessId = processId;
    }

    public Id64 getDeviceId() {
        return mDeviceId;
    }

    public byte[] getDeviceIdBytes() {
        return mDeviceId.getBytes();
    }

    public int getProcessId() {
        return mProcessId;
    }

    @Override
    public String toString() {
        return mDeviceId + "/" + mProcessId;
    }

    /**
     * Equal only when both the process id and the device id match; the int comparison runs first.
     */
    public boolean equals(InstanceId id) {
        // Comparing the int first skips the Id64 comparison whenever the process ids differ. A
        // null argument here throws NullPointerException, whereas the Object overload returns
        // false for null because of its instanceof check.
        if (id.mProcessId != mProcessId) {
            return false;
        }
        return id.mDeviceId.equals(mDeviceId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstanceId && equals((InstanceId) o);
    }

    @Override
    public int hashCode() {
        // Only the process id is hashed, which stays consistent with equals because equal
        // instances share a process id. Instances on different devices with the same process id
        // land in the same hash bucket.
        return mProcessId;
    }

}

/*
 * Identifies a device issue by device name plus integer type, so it can serve as a map or set key
 * through value-based equals and hashCode.
 */
package com.quavetor.health;

public class DeviceIssueKey {
    private String mDeviceName;
    private int mType;

    public DeviceIssueKey(String deviceName, int type) {
        mDeviceName = deviceName;
        mType = type;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getIssueType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceIssueKey)) {
            return false;
        }
        DeviceIssueKey key = (DeviceIssueKey) o;
        if (!mDeviceName.equals(key.mDeviceName)) {
            return false;
        }
        if (mType != key.mType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Keys that differ only in type hash alike but are still told apart by equals; a null name
        // throws in both methods.
        return mDeviceName.hashCode();
    }

    @Override
    public String toString() {
        return "deviceName=" + mDeviceName + " type=" + mType;
    }
}

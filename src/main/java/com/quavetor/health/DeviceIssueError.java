/*
 * Reports a device error identified by an integer type code, with the device as the issue source;
 * equality adds a type-code match to the superclass check.
 */
package com.quavetor.health;

import com.quavetor.dante.IDevice;

public class DeviceIssueError extends AbstractIssue implements IDeviceIssue {

    private int mDeviceIssueType;

    public DeviceIssueError(IDevice device, int issueType) {
        super(device, 2);
        mDeviceIssueType = issueType;
    }

    @Override
    public IDevice getDevice() {
        return (IDevice) getSource();
    }

    @Override
    public int getDeviceIssueType() {
        return mDeviceIssueType;
    }

    public String[] getDetails() {
        return null;
    }

    @Override
    public boolean doesIssueDisableDevice() {
        // Only type code 3 leaves the device usable; any other code disables it.
        if (mDeviceIssueType == 3) {
            return false;
        }
        // Assume this issue does mark device unusable
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof DeviceIssueError)) {
            return false;
        }
        DeviceIssueError d = (DeviceIssueError) o;
        return mDeviceIssueType == d.mDeviceIssueType;
    }

    @Override
    public int hashCode() {
        // Equal objects share a type code, so hashing on it alone stays consistent with equals.
        return mDeviceIssueType;
    }
}

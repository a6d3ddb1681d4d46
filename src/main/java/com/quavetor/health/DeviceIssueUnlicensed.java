/*
 * Marks a device as unlicensed, with the device as the issue source and a fixed type of 5; the
 * issue always disables the device.
 */
package com.quavetor.health;

import com.quavetor.dante.IDevice;

public class DeviceIssueUnlicensed extends AbstractIssue implements IDeviceIssue {

    public DeviceIssueUnlicensed(IDevice device) {
        super(device, 2);
    }

    @Override
    public IDevice getDevice() {
        return (IDevice) getSource();
    }

    @Override
    public int getDeviceIssueType() {
        return 5;
    }

    /**
     * Returns null rather than an empty array, so callers must null-check.
     */
    public String[] getDetails() {
        return null;
    }

    @Override
    public boolean doesIssueDisableDevice() {
        // Assume this issue does mark device unusable
        return true;
    }
}

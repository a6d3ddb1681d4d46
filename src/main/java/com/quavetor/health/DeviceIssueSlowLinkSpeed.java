/*
 * Flags a device linked below its preferred speed, storing both speeds and formatting them as
 * text; it reports type 12 and never disables the device.
 */
package com.quavetor.health;

import com.quavetor.dante.IDevice;

/**
 * A Dante device issue for connecting at a slow link speed.
 */
public class DeviceIssueSlowLinkSpeed extends AbstractIssue implements IDeviceIssue {

    private final long mLinkSpeed;
    private final long mPreferredLinkSpeed;

    public DeviceIssueSlowLinkSpeed(final IDevice device, long linkSpeed, long preferredLinkSpeed) {
        super(device, 3);
        mLinkSpeed = linkSpeed;
        mPreferredLinkSpeed = preferredLinkSpeed;
    }

    @Override
    public IDevice getDevice() {
        return (IDevice) getSource();
    }

    @Override
    public int getDeviceIssueType() {
        return 12;
    }

    @Override
    public boolean doesIssueDisableDevice() {
        // Causes degraded performance but does not disable the device
        return false;
    }

    /**
     * Both public formatters share the private helper, so the current and preferred speeds print
     * in the same units.
     */
    public String getLinkSpeedString() {
        return getLinkSpeedString(mLinkSpeed);
    }

    public String getPreferredLinkSpeedString() {
        return getLinkSpeedString(mPreferredLinkSpeed);
    }

    /**
     * Values under 1000 print as Mbps; larger ones are divided by 1000 with integer division, so
     * 100 gives 100Mbps and 2500 gives 2Gbps.
     */
    private String getLinkSpeedString(long linkSpeed) {
        if(linkSpeed < 1000) {
            return Long.toString(linkSpeed) + "Mbps";
        }
        return Long.toString(linkSpeed/1000) + "Gbps";
    }
}

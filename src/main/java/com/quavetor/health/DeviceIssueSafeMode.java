/*
 * Issue reported against a device in fail-safe mode: its title names the device, it has no
 * details, and it marks the device as disabled.
 */
package com.quavetor.health;

import com.quavetor.dante.IDevice;

public class DeviceIssueSafeMode extends AbstractIssue implements IDeviceIssue {
	public DeviceIssueSafeMode(IDevice source) {
		super(source, 1);
	}

	public IDevice getDevice() {
		return (IDevice) getSource();
	}

	public int getDeviceIssueType() {
		return 1;
	}

	public String getTitle() {
		return getDevice().getName() + " has entered fail-safe mode";
	}

	public String[] getDetails() {
		return null;
	}

	public boolean doesIssueDisableDevice() {
		return true;
	}
}

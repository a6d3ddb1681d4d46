/*
 * Issue tied to one device, with a type code and whether it disables the device.
 */
package com.quavetor.health;

import com.quavetor.dante.IDevice;

public interface IDeviceIssue extends IIssue, IDeviceIssueConstants
{
	int getDeviceIssueType();
	
	IDevice getDevice();
	
	boolean doesIssueDisableDevice();
}

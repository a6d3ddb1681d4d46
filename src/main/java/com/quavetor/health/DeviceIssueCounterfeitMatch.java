package com.quavetor.health;

import com.quavetor.dante.IDevice;

/**
 * Issue concerning a counterfeit match.
 */
public class DeviceIssueCounterfeitMatch extends AbstractIssue implements IDeviceIssue {
	
	/**
	 * Constructor with the parameters.
	 * 
	 * @param device The device with the issue.
	 */
	public DeviceIssueCounterfeitMatch(IDevice device) {
		// Fixed severity 4 with no wait time or arguments. Since equality sees only source and
		// severity, all such issues for one device are equal.
		super(device, 4);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDevice getDevice() {
		return (IDevice)this.getSource();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDeviceIssueType() {	
		return 11;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean doesIssueDisableDevice() {
		return false;
	}
}

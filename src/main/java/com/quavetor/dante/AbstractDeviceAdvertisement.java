/*
 * Adds how to reach the device to the base advertisement: a host and port from setTarget, and an
 * IP address from setAddress. These stay null or zero until set. The device name is the service
 * name, and toString appends these fields to the base description.
 */
package com.quavetor.dante;

import com.quavetor.net.IpAddress;

/** IDeviceAdvertisement basic implementation */
public abstract class AbstractDeviceAdvertisement extends AbstractAdvertisement implements IDeviceAdvertisement {

	public AbstractDeviceAdvertisement(String serviceName, String domain, int interfaceIndex) {
		super(serviceName, domain, interfaceIndex);
	}
	
	public void setTarget(String host, int port) {
		mHost = host;
		mPort = port;
	}
	
	public void setAddress(IpAddress address) {
		mAddress = address;
	}
		
	@Override
	public String getDeviceName() { return getServiceName(); }
	@Override
	public String getHost() { return mHost; }
	@Override
	public int getPort() { return mPort; }
	@Override
	public IpAddress getAddress() { return mAddress; }
	
	@Override
	public String toString() {
		return super.toString() +
				" host=" + mHost +
				" port=" + mPort +
				" address=" + mAddress;
	}

	private String mHost;
	private int mPort;
	private IpAddress mAddress;
	
}

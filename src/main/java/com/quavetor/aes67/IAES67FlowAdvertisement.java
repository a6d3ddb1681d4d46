package com.quavetor.aes67;

import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.net.IpAddress;

/**
 * Represents the information about an AES67 flow based upon the values in a remote advertisement.
 */
public interface IAES67FlowAdvertisement extends IAdvertisement {

	public int getNumSlots();
	/**
	 * Returns the concrete identity class, unlike IAES67Flow.
	 */
	public AES67FlowIdentity getFlowId();
	public String getFlowName();
	public String getOriginName();
	/**
	 * Clock domain comes as a string here, while IAES67Flow exposes it as an int.
	 */
	public String getPtpV2ClockDomainString();
	public int getClockOffset();
	public IAvailableFormats getAvailableFormats();
	public IpAddress getSrcAddress();
	public ISdpDestinationAddresses getDestAddresses();
	public boolean isSourceDante();
	public String getMediaTitle();
}

/*
 * A single observable AES67 flow with its identity, names, PTP clock domain, slot count, and
 * source and destination addresses. It is Comparable, so flow lists can be kept sorted by binary
 * search.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.net.IpAddress;
import com.quavetor.util.IObservable;

public interface IAES67Flow extends IDanteConstants, IObservable, Comparable<IAES67Flow> {

	public IAES67FlowIdentity getFlowId();

	public String getFlowName();

	public String getOriginName();
	
	public int getPtpV2ClockDomain();
	
	public int getNumSlots();
	
	public int getClockOffset();

	public IpAddress getSrcAddress();
	
	public ISdpDestinationAddresses getDestAddresses();

	public IAvailableFormats getAvailableFormats();
	
	public boolean isSourceDante();

	public String getMediaTitle();
}

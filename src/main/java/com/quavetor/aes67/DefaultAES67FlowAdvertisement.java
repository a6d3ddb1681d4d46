/*
 * Captures one AES67 flow advertisement. The constructor derives the key handed to
 * AbstractAdvertisement from the flow identity, builds the destination-address group from up to
 * two socket addresses, and wraps the single format entry in an AudioFormats. The remaining
 * methods are getters that DefaultAES67Flows reads when it creates a DefaultAES67Flow.
 */
package com.quavetor.aes67;

import com.quavetor.dante.AbstractAdvertisement;
import com.quavetor.dante.AudioFormats;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

public class DefaultAES67FlowAdvertisement extends AbstractAdvertisement implements IAES67FlowAdvertisement
{
	private String mFlowName;
	private String mOriginName;
	/**
	 * Kept as the raw string; DefaultAES67Flows parses it later and falls back to 65535 or 0.
	 */
	private String mPtpV2ClockDomain;
	private AudioFormats mAudioFormats;
	private int mClockOffset;
	private IpAddress mSrcAddress;
	private SdpDestinationAddresses mDestAddr;
	private int mChannelsPerBundle;
	private AES67FlowIdentity mAES67FlowId;
	private boolean mSourceIsDante;
	private String mMediaTitle;
	
	public DefaultAES67FlowAdvertisement(String originName, String description, int addrCount, int numSlots,
			String flowName, String ptpV2ClockDomain, int formatEntry, int formatBits, int clockOffset,
			IpAddress srcAddress, IpSocketAddress destAddr1, IpSocketAddress destAddr2, AES67FlowIdentity flowId, boolean sourceIsDante, String mediaTitle)
	{
		// The first superclass argument joins two decimal strings with no separator: an integer
		// address of 100 and session 23 give "10023".
		super(Long.toString(IpAddress.toInteger(flowId.getSrcIpAddress())) + Long.toString(flowId.getSessionId()), description, addrCount);
		
		mSourceIsDante = sourceIsDante;

		// The advertisement carries one format entry, so the format list has a single element.
		int [] formats = {formatEntry};
		
		// Two destination groups when bit 1 of addrCount is set: addrCount 2 or 3 gives 2,
		// addrCount 1 gives 1.
		int groupCount = ((addrCount & 2) == 2) ? 2 : 1;
		IpSocketAddress []dests = new IpSocketAddress[groupCount];
		dests[0] = destAddr1;

		if (addrCount > 1)
		{
			dests[1] = destAddr2;
		}
		
		mDestAddr = new SdpDestinationAddresses(groupCount, dests);
		mSrcAddress = srcAddress;
		// The slot count is stored as channels per bundle and returned unchanged by getNumSlots.
		mChannelsPerBundle = numSlots;
		mFlowName = flowName;
		mOriginName = originName;
		mPtpV2ClockDomain = ptpV2ClockDomain;
		mClockOffset = clockOffset;
		mAudioFormats = new AudioFormats(formatBits, formats);
		mAES67FlowId = flowId;
		mMediaTitle = mediaTitle;
	}

	public String getMediaTitle()
	{
		return mMediaTitle;
	}

	public int getNumSlots()
	{
		return mChannelsPerBundle;
	}

	public ISdpDestinationAddresses getDestAddresses()
	{
		return mDestAddr;
	}

	public IpAddress getSrcAddress()
	{
		return mSrcAddress;
	}

	public AES67FlowIdentity getFlowId()
	{
		return mAES67FlowId;
	}

	public String getFlowName()
	{
		return mFlowName;
	}

	public String getOriginName()
	{
		return mOriginName;
	}

	public AudioFormats getAvailableFormats()
	{
		return mAudioFormats;
	}

	public String getPtpV2ClockDomainString()
	{
		return mPtpV2ClockDomain;
	}

	public int getClockOffset()
	{
		return mClockOffset;
	}

	public boolean isSourceDante()
	{
		return mSourceIsDante;
	}
	
	@Override
	public String toString()
	{
		return super.toString() + " Dst Address=" + mDestAddr;
	}
}

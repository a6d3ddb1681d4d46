/*
 * Holds the attributes of one AES67 flow, set once in the constructor and returned by getters.
 * DefaultAES67Flows builds these from discovered advertisements, and the Comparable order (source
 * address, then session id) lets that list stay sorted.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.Networks;
import com.quavetor.net.IpAddress;
import com.quavetor.util.DefaultObservable;

public class DefaultAES67Flow extends DefaultObservable implements IAES67Flow
{
	protected String mFlowName;
	protected String mOriginUserName;
	protected AES67FlowIdentity mFlowId;
	protected Networks mNetworks;
	/**
	 * Set by DefaultAES67Flows: 0 when the advertisement has no domain string, 65535 when the
	 * string does not parse as an integer.
	 */
	protected int mPtpV2ClockDomain;
	protected IAvailableFormats mFormat;
	protected int mNumSlots;
	protected int mClockOffset;
    protected IpAddress mSrcAddress;
    protected ISdpDestinationAddresses mDestAddresses;
    /**
     * Marks the flow as Dante-sourced; DanteFilteredAES67Flows puts such flows on the Dante side
     * without any address check.
     */
    private boolean mSourceIsDante;
    private String mMediaTitle;

	/**
	 * Stores each argument by reference; the networks value comes from the owning flow list rather
	 * than the advertisement.
	 */
	public DefaultAES67Flow(String flowName, AES67FlowIdentity flowId, Networks networks, String originUserName, int ptpV2ClockDomain, IAvailableFormats availableFormats, int numSlots, int clockOffset, 
							IpAddress srcAddress, ISdpDestinationAddresses destAddress, boolean sourceIsDante, String mediaTitle)
	{
		mFlowId = flowId;
		mFlowName = flowName;
		mNetworks = networks;
		mOriginUserName = originUserName;
		mPtpV2ClockDomain = ptpV2ClockDomain;
		mFormat = availableFormats;
		mNumSlots = numSlots;
		mClockOffset = clockOffset;
		mSrcAddress = srcAddress;
		mDestAddresses = destAddress;
		mSourceIsDante = sourceIsDante;
		mMediaTitle = mediaTitle;
	}

	public String getFlowName()
	{
		return mFlowName;
	}

	public String getOriginName()
	{
		return mOriginUserName;
	}

	public int getPtpV2ClockDomain()
	{
		return mPtpV2ClockDomain;
	}
	
	public AES67FlowIdentity getFlowId()
	{
		return mFlowId;
	}

	public int getNumSlots()
	{
		return mNumSlots;
	}

	public int getClockOffset()
	{
		return mClockOffset;
	}
	
	public ISdpDestinationAddresses getDestAddresses() 
	{
		return mDestAddresses;
	}

	public IpAddress getSrcAddress() 
	{
		return mSrcAddress;
	}

    public IAvailableFormats getAvailableFormats() 
    {
		return mFormat;	
	}
    
    public boolean isSourceDante() 
    {
    	return mSourceIsDante;
    }
    
    public String getMediaTitle()
    {
		return mMediaTitle;
	}
    
	/**
	 * Orders first by source address. When the addresses are equal, the session ids are compared
	 * as Long: sessions 5 and 9 from one source give a negative result.
	 */
	@Override
	public int compareTo(IAES67Flow o)
	{
		if (mSrcAddress.equals(o.getSrcAddress()))
		{
			Long mLong = mFlowId.getSessionId();
			Long oLong = o.getFlowId().getSessionId();

			return mLong.compareTo(oLong);
		}
		return mSrcAddress.compareTo(o.getSrcAddress());
	}
}

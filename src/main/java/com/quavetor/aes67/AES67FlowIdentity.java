package com.quavetor.aes67;

import com.quavetor.net.IpAddress;

public class AES67FlowIdentity implements IAES67FlowIdentity
{
	IpAddress mSrcIpAddress;
	long mSessionId;
	
	public AES67FlowIdentity(long sessionId, IpAddress srcIpAddress)
	{
		mSrcIpAddress = srcIpAddress;
		mSessionId = sessionId;
	}
	
	/**
	 * Shares the source's IpAddress reference, unlike copy, which builds a new IpAddress.
	 */
	public AES67FlowIdentity(AES67FlowIdentity id)
	{
		mSrcIpAddress = id.mSrcIpAddress;
		mSessionId = id.mSessionId;
	}
	
	/**
	 * Any object that is not an AES67FlowIdentity, including null, is unequal. A null own address
	 * throws NullPointerException.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof AES67FlowIdentity)
		{
			AES67FlowIdentity flow = (AES67FlowIdentity) obj;
			if (!mSrcIpAddress.equals(flow.mSrcIpAddress))
			{
				return false;
			}
			if (mSessionId != flow.mSessionId)
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * @return the source IP address
	 */
	public IpAddress getSrcIpAddress()
	{
		return mSrcIpAddress;
	}

	/**
	 * @return the source address as a byte array
	 */
	public byte[] getHostBytes()
	{
		return mSrcIpAddress.getBytes();
	}

	public long getSessionId()
	{
		return mSessionId;
	}
	
	/**
	 * @return 0 if they are equal; <0 if we are less than the other; >0 if we are greater than the other
	 */
	public long compareTo(Object o)
	{
		// Returns long rather than int, and arguments that are not identities compare as 0. When
		// the addresses are equal, the result is the session id difference; for example, 7 and 4
		// give 3.
		if (o instanceof AES67FlowIdentity)
		{
			AES67FlowIdentity flow = (AES67FlowIdentity) o;
			if (!mSrcIpAddress.equals(flow.mSrcIpAddress))
			{
				return mSrcIpAddress.compareTo(flow.mSrcIpAddress);
			}

			return (mSessionId - flow.mSessionId);
		}

		return 0;
	}

	/**
	 * Copy the specified flow identity.
	 * @param source is the AES67FlowIdentity we want to copy.
	 */
	public void copy(AES67FlowIdentity source)
	{
		mSrcIpAddress = new IpAddress(source.mSrcIpAddress);
		mSessionId = source.mSessionId;
	}

	/**
	 * Get details (debug) description
	 * @return String for debugging purposes
	 */
    public String toString()
    {
        return " Src Address"+ mSrcIpAddress.toString()+ " Session Id " + Long.toString(mSessionId);
    }
}

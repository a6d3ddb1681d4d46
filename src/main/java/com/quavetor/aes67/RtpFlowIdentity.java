/*
 * Mutable value made of a source address and a session id. Equality requires both to match and
 * holds only against another RtpFlowIdentity. copy() overwrites both fields from another identity.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpAddress;

public class RtpFlowIdentity implements IRtpFlowIdentity 
{
	private IpAddress mSrcIpAddress;
	private long      mSessionId;
	
	public RtpFlowIdentity(long session_id, IpAddress srcIpAddress)
	{
		mSrcIpAddress = srcIpAddress;
		mSessionId    = session_id;
	}
	
	public RtpFlowIdentity(RtpFlowIdentity id)
	{
		// This constructor shares the same IpAddress instance, whereas copy() creates a new
		// IpAddress.
		mSrcIpAddress = id.mSrcIpAddress;
		mSessionId    = id.mSessionId;
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof RtpFlowIdentity)
		{
			RtpFlowIdentity id = (RtpFlowIdentity)o; 
			if (mSrcIpAddress.equals(id.mSrcIpAddress) == false)
			{
				return false;
			}
			if (mSessionId != id.mSessionId)
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	public IpAddress getSrcIpAddress()
	{
		return mSrcIpAddress;
	}

	public byte[] getHostBytes() 
	{
	    return mSrcIpAddress.getBytes();
	}

	public long getSessionId()
	{
		return mSessionId;
	}

	/**
	 * Returns a long: the session id difference when addresses are equal, for example 5 - 3 = 2;
	 * otherwise the address ordering; 0 when the argument is not an RtpFlowIdentity.
	 */
	public long compareTo(Object o)
	{
		if (o instanceof RtpFlowIdentity)
		{
			RtpFlowIdentity id = (RtpFlowIdentity)o;
			if (mSrcIpAddress.equals(id.mSrcIpAddress) == true)
			{
				return mSessionId - id.mSessionId;
			}
			return mSrcIpAddress.compareTo(id.mSrcIpAddress);
		}
		return 0;
	}
	
	public void copy(RtpFlowIdentity id)
	{
		mSrcIpAddress = new IpAddress(id.mSrcIpAddress);
		mSessionId    = id.mSessionId;
	}
	
	public String toString()
	{
		return " Src Address=" + mSrcIpAddress.toString() + 
		       " Session Id=" + Long.toString(mSessionId);
	}
}

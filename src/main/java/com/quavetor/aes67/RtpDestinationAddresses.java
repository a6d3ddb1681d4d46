/*
 * Destination addresses backed by an array; a null array reports zero addresses and a null list.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpSocketAddress;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RtpDestinationAddresses  implements IRtpDestinationAddresses
{
	private IpSocketAddress [] mAddrs;
	
	public RtpDestinationAddresses(IpSocketAddress [] addr)
	{
	    mAddrs = addr;
	}
	
	public int getNumAddresses()
    {
        return (mAddrs != null) ? mAddrs.length : 0;
    }
	
	public IpSocketAddress getAddress(int index)
	{
		return mAddrs[index];
	}
	
	public String toString()
	{
		// The string forms show at most two addresses. With three addresses, toString gives "a, b"
		// and toStringPartialHost gives "a, ...".
		if (getNumAddresses() < 2)
		{
			return mAddrs[0].toString();
		}
		
		return mAddrs[0].toString() + ", " + mAddrs[1].toString();
	}
	
	public String toStringHost()
	{
		if (getNumAddresses() < 2)
		{
			return mAddrs[0].getHost().toString() ;
		}
		
		return mAddrs[0].getHost().toString() + ", " + mAddrs[1].getHost().toString();
	}
	
	public String toStringPartialHost()
	{
		if (getNumAddresses() < 2)
		{
			return mAddrs[0].getHost().toString() ;
		}
		
		return mAddrs[0].getHost().toString() + ", ...";		
	}
	
	public List<IpSocketAddress> getAddresses()
	{
		// Arrays.asList is backed by mAddrs, so the read-only list reflects any later change to
		// that array.
		return (mAddrs != null) ? Collections.unmodifiableList(Arrays.asList(mAddrs)) : null;
	}
}

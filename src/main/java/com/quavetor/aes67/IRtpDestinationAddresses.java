/*
 * Access to a flow's destination socket addresses, by index, as a list, or as host-only strings.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpSocketAddress;

import java.util.List;

public interface IRtpDestinationAddresses
{
    public int getNumAddresses();
    
    public IpSocketAddress getAddress(int index);
    
	public String toStringHost();
	
	public String toStringPartialHost();
	
	public List<IpSocketAddress> getAddresses();
}

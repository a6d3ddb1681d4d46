/*
 * Callbacks that receive the IConmonClient whose networks, or whose metering addresses for one
 * direction, have changed.
 */
package com.quavetor.conmon;

public interface IConmonClientListener
{
	///////////////////////////////////////////////////////////////////////////
	// Methods
	
	public void networksChanged(IConmonClient client);
	
	public void meteringAddressesChanged(IConmonClient client, int direction);
}

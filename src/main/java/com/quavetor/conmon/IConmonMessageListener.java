/*
 * A callback delivering a received message with its source, channel type, direction and device
 * name.
 */
package com.quavetor.conmon;

public interface IConmonMessageListener
{
	///////////////////////////////////////////////////////////////////////////
	// Methods
	
	public void messageReceived(IConmonMessageSource source, int channelType, int direction, String deviceName, IConmonMessage msg);
}

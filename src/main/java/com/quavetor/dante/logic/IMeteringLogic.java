/*
 * Metering logic is switched between STATE_NONE and STATE_ACTIVE. It receives conmon messages
 * together with their source, device id, network and sId.
 */
package com.quavetor.dante.logic;

import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonMessageSource;

public interface IMeteringLogic
{
	public static final int STATE_NONE = 0;
	public static final int STATE_ACTIVE = 1;
	
	public void toLogicState(int state);
	
	public void messageReceived(IConmonMessageSource source, int deviceId,
		int network, String sId, IConmonMessage message);
}

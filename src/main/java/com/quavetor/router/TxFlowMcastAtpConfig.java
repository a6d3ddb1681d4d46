/*
 * Audio transmit flow configuration whose transport type code is always 1.
 */
package com.quavetor.router;

public class TxFlowMcastAtpConfig extends AbstractAudioTxFlowConfig
{
	@Override
	public int getTransportType()
	{
		// multicast transport
		return 1;
	}
}

/*
 * Audio transmit flow configuration whose transport type index is fixed at 1.
 */
package com.quavetor.router;

public class MulticastAtpFlowConfig extends AbstractAudioTxFlowConfig {
	@Override
	public int getTransportType() {
		return 1;
	}
}

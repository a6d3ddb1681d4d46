/*
 * Video transmit flow configuration, built without arguments, reporting transport type index 0.
 */
package com.quavetor.router;

public class MulticastVideoFlowConfig extends AbstrtactTxFlowConfig {

	public MulticastVideoFlowConfig() {
		super(null, null);
	}

	@Override
	public int getTransportType() {
		return 0;
	}
}

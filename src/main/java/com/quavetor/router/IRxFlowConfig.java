package com.quavetor.router;

import java.util.List;

/**
 * Rx slots are a list of int arrays, unlike the single array in ITxFlowConfig.
 */
public interface IRxFlowConfig {
	int getTransportType();
	
	/**
	 * @return slot configuration for this flow
	 */
	public List<int[]> getSlots();
}

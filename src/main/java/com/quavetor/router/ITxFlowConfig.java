/*
 * Describes a transmit flow configuration by transport type, name and slot array.
 */
package com.quavetor.router;

public interface ITxFlowConfig {
	int getTransportType();
	String getName();
	int[] getSlots();
}

package com.quavetor.router;

/**
 * Its transport type index picks the matching channel count from RX device capabilities.
 */
public interface ISubscription {

	/**
	 * Gets transport type for this subscription, used to map onto channel-count associated with an RX
	 * {@linkplain IRouterMediaModel#getCapabilities() device capabilities}.
	 * 
	 * @return transport type index
	 * @see IRouterCapsConfig#getTxFlowTransportChannels
	 */
	int getTransportType();

	/**
	 * Gets formatted description of subscription.
	 * 
	 * @param namingUnformedAddress
	 * @param verbose
	 * @return formatted description of subscription, possibly multi-line
	 */
	String toFriendlyString(String namingUnformedAddress, boolean verbose);
}

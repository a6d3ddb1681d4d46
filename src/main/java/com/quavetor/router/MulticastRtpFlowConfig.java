package com.quavetor.router;

import com.quavetor.net.IpSocketAddress;

/**
 * Configure a flow that will be streamed over RTP multicast
 *
 */
public class MulticastRtpFlowConfig extends AbstractAudioTxFlowConfig {

	private IpSocketAddress[] mRtpDestinationAddresses;

	/**
	 * Construct config
	 *
	 * @param rtpDestinationAddresses the RTP destination addresses
	 */
	public MulticastRtpFlowConfig(IpSocketAddress[] rtpDestinationAddresses) {
		// The array is kept as given, not copied, so later changes by the caller show through;
		// null is not rejected.
		mRtpDestinationAddresses = rtpDestinationAddresses;
	}

	public IpSocketAddress[] getRtpDestinationAddresses() {
		return mRtpDestinationAddresses;
	}

	public void setRtpDestinationAddresses(IpSocketAddress[] rtpDestinationAddresses) {
		mRtpDestinationAddresses = rtpDestinationAddresses;
	}

	@Override
	public int getTransportType() {
		// The same fixed transport type for every instance of this config.
		return 2;
	}

}

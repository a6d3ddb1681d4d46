/*
 * Holds a device's model id, four capability counts and its network interfaces, and returns fixed
 * defaults for any of these that were never given. The third constructor sets only the EDK flag,
 * so its capabilities read as 0, its model id as null and its network count as 0.
 */
package com.quavetor.dante;

import com.quavetor.net.Eui48;
import com.quavetor.net.IpAddress;

public class DefaultInferredInfo implements IInferredInfo {

	/**
	 * An immutable record of one interface: its IP address, MAC address and link speed.
	 */
	public static class Network implements IInferredInfo.INetwork {

		private IpAddress mIpAddress;
		private Eui48 mMacAddress;
		private long mLinkSpeed;

		public Network(IpAddress ipAddress, Eui48 macAddress, long linkSpeed) {
			mIpAddress = ipAddress;
			mMacAddress = macAddress;
			mLinkSpeed = linkSpeed;
		}

		public IpAddress getIpAddress() {
			return mIpAddress;
		}

		public Eui48 getMacAddress() {
			return mMacAddress;
		}

		public long getLinkSpeed() {
			return mLinkSpeed;
		}
	}

	/**
	 * These are indexes into mCapabilities, so a non-null array needs at least CAPABILITY_COUNT
	 * entries or the getters throw.
	 */
	public static final int CAPABILITY_MAX_TXFLOWS = 0;
	public static final int CAPABILITY_MAX_TXFLOWSLOTS = 1;
	public static final int CAPABILITY_MAX_RXFLOWS = 2;
	public static final int CAPABILITY_MAX_RXFLOWSLOTS = 3;
	public static final int CAPABILITY_COUNT = 4;

	private String mModelId;
	private int[] mCapabilities;
	private Network[] mNetworks;
	private boolean mHasEdkBoard;

	public DefaultInferredInfo(String modelId, int[] capabilities,
			DefaultInferredInfo.Network network) {
		mModelId = modelId;
		mCapabilities = capabilities;
		// Wraps the single network in a one-element array, so numNetworks returns 1.
		mNetworks = new Network[] { network };
		mHasEdkBoard = false;
	}

	public DefaultInferredInfo(String modelId, int[] capabilities,
			DefaultInferredInfo.Network[] networks) {
		mModelId = modelId;
		mCapabilities = capabilities;
		mNetworks = networks;
		mHasEdkBoard = false;
	}

	public DefaultInferredInfo(boolean hasEdkBoard) {
		mHasEdkBoard = hasEdkBoard;
	}

	public String getModelId() {
		return mModelId;
	}

	public int maxTxFlows() {
		// A null capabilities array means the device is unknown, so every limit reads as 0.
		return mCapabilities != null ? mCapabilities[CAPABILITY_MAX_TXFLOWS] : 0;
	}

	public int maxTxFlowSlots() {
		return mCapabilities != null ? mCapabilities[CAPABILITY_MAX_TXFLOWSLOTS]
				: 0;
	}

	public int maxRxFlows() {
		return mCapabilities != null ? mCapabilities[CAPABILITY_MAX_RXFLOWS] : 0;
	}

	public int maxRxFlowSlots() {
		return mCapabilities != null ? mCapabilities[CAPABILITY_MAX_RXFLOWSLOTS]
				: 0;
	}

	public int numNetworks() {
		return mNetworks != null ? mNetworks.length : 0;
	}

	public INetwork networkAtIndex(int index) {
		// With no networks this returns null for any index, and the index is never range-checked.
		return mNetworks != null ? mNetworks[index] : null;
	}

	public boolean hasEdkBoard() {
		return mHasEdkBoard;
	}

}

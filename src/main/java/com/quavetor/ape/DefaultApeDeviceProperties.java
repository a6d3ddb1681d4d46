/*
 * Stores device-wide counts and limits; per-direction values sit in two-element arrays where index
 * 0 is transmit and 1 receive. update overwrites each value that differs from its argument and
 * returns true if any did. The getters return the stored values directly.
 */
package com.quavetor.ape;

import java.util.Arrays;

/**
 * A default implementation of {@link IApeDeviceProperties}.
 * 
 */
public class DefaultApeDeviceProperties implements IApeDeviceProperties, IApeConstants {

	//
	//======================================
	//  MEMBERS
	//======================================
	//

	protected int mNumInterfaces;
	/**
	 * Per-direction lists of channel indexes, null until set. numChannels reports their length, or
	 * 0 when a list is null.
	 */
	protected int[][] mChannelIndexes = new int[2][];
	/**
	 * Per-direction flow counts, read by rebuildComponents to size each row of flows.
	 */
	protected int[] mNumFlows = new int[2];
	/**
	 * Per-direction slot limits, stored as given and compared only for change detection.
	 */
	protected int[] mMaxFlowSlots = new int[2];
	protected int mTxMinFpp;
	protected int mTxMaxFpp;
	protected int mTxNullChannelIndex;
	protected long mRxMaxLatencySamples;

	//
	//======================================
	//  PUBLIC
	//======================================
	//

	//
	//--------------------------------------
	//  Ctor
	//--------------------------------------
	//

	public DefaultApeDeviceProperties() {
	}

	//
	//======================================
	//  IApeDeviceProperties
	//======================================
	//

	//
	//--------------------------------------
	//  numInterfaces
	//--------------------------------------
	//

	@Override
	public int numInterfaces() {
		return mNumInterfaces;
	}

	//
	//--------------------------------------
	//  numChannels
	//--------------------------------------
	//

	@Override
	public int numChannels(int dir) {
		// Counts listed indexes, which can be fewer than the channel array built from the highest
		// index: {1, 4, 5} gives 3 here but an array of 6.
		return (mChannelIndexes[dir] != null? mChannelIndexes[dir].length : 0);
	}

	//
	//--------------------------------------
	//  getChannelIndexes
	//--------------------------------------
	//

	@Override
	public int[] getChannelIndexes(int dir) {
		return mChannelIndexes[dir];
	}

	//
	//--------------------------------------
	//  numFlows
	//--------------------------------------
	//

	@Override
	public int numFlows(int dir) {
		return mNumFlows[dir];
	}

	//
	//--------------------------------------
	//  maxFlowSlots
	//--------------------------------------
	//

	@Override
	public int maxFlowSlots(int dir) {
		return mMaxFlowSlots[dir];
	}

	//
	//--------------------------------------
	//  getTxMinFpp
	//--------------------------------------
	//

	@Override
	public int getTxMinFpp() {
		return mTxMinFpp;
	}

	//
	//--------------------------------------
	//  getTxMaxFpp
	//--------------------------------------
	//

	@Override
	public int getTxMaxFpp() {
		return mTxMaxFpp;
	}

	//
	//--------------------------------------
	//  getTxNullChannelIndex
	//--------------------------------------
	//

	@Override
	public int getTxNullChannelIndex() {
		return mTxNullChannelIndex;
	}

	//
	//--------------------------------------
	//  getRxMaxLatencySamples
	//--------------------------------------
	//

	@Override
	public long getRxMaxLatencySamples() {
		return mRxMaxLatencySamples;
	}

	//
	//======================================
	//  INTERNAL
	//======================================
	//

	//
	//--------------------------------------
	//  update
	//--------------------------------------
	//

	protected boolean update(
		int numInterfaces,
		int[] txChannelIndexes,
		int[] rxChannelIndexes,
		int numTxFlows,
		int numRxFlows,
		int maxTxFlowSlots,
		int maxRxFlowSlots,
		int txNullChannelIndex,
		int txMinFpp,
		int txMaxFpp,
		long rxMaxLatencySamples) {
		boolean changes = false;
		if (mNumInterfaces != numInterfaces) {
			mNumInterfaces = numInterfaces;
			changes = true;
		}
		for (int d=0; d<2; ++d) {
			// direction 0 is tx, direction 1 is rx
			final int[] channelIndexes = (d == 0? txChannelIndexes : rxChannelIndexes);
			final int numFlows = (d == 0? numTxFlows : numRxFlows);
			final int maxFlowSlots = (d == 0? maxTxFlowSlots : maxRxFlowSlots);
			// A stored null list is always treated as changed. The incoming list is copied with
			// System.arraycopy, so later edits to the caller's array leave the stored one alone,
			// and the given order of indexes is kept.
			if (mChannelIndexes[d] == null || !Arrays.equals(mChannelIndexes[d], channelIndexes)) {
				if (channelIndexes != null) {
					mChannelIndexes[d] = new int[channelIndexes.length];
					System.arraycopy(channelIndexes, 0, mChannelIndexes[d], 0, mChannelIndexes[d].length);
				}
				else {
					mChannelIndexes[d] = null;
				}
				changes = true;
			}
			// Flow counts and slot limits are compared one direction at a time, so a change in
			// either direction alone makes the result true.
			if (mNumFlows[d] != numFlows) {
				mNumFlows[d] = numFlows;
				changes = true;
			}
			if (mMaxFlowSlots[d] != maxFlowSlots) {
				mMaxFlowSlots[d] = maxFlowSlots;
				changes = true;
			}
		}
		// The remaining scalars are compared directly and overwritten only when they differ.
		if (mTxNullChannelIndex != txNullChannelIndex) {
			mTxNullChannelIndex = txNullChannelIndex;
			changes = true;
		}
		if (mTxMinFpp != txMinFpp) {
			mTxMinFpp = txMinFpp;
			changes = true;
		}
		if (mTxMaxFpp != txMaxFpp) {
			mTxMaxFpp = txMaxFpp;
			changes = true;
		}
		if (mRxMaxLatencySamples != rxMaxLatencySamples) {
			mRxMaxLatencySamples = rxMaxLatencySamples;
			changes = true;
		}
		return changes;
	}
}

/*
 * Holds one signal presence message: a value per transmit and receive channel, each array paired
 * with the channel index of its first element. The parser reads one unsigned byte per channel, so
 * values run 0 to 255.
 */
package com.quavetor.guppy;

import java.util.Arrays;

/**
 * Encapsulates a monitoring message with the Signal Presence opcode
 * Contains one signal presence value per transmit and receive channel
 */
public class GuppySignalPresenceMonitoringMessage extends GuppyMonitoringMessage {
	private final int mFirstTxIndex;
	private final int mFirstRxIndex;
	/**
	 * Null, not empty, when the message reports zero transmit channels; the receive array follows
	 * the same rule.
	 */
	private final int[] mTxValues;
	private final int[] mRxValues;
	
	public GuppySignalPresenceMonitoringMessage(int opcode, int seqnum, int firstTxIndex, int firstRxIndex, int[] txValues, int[] rxValues) {
		super(opcode, seqnum);
		this.mFirstTxIndex = firstTxIndex;
		this.mFirstRxIndex = firstRxIndex;
		this.mTxValues = txValues;
		this.mRxValues = rxValues;
	}
	
	public int getFirstTxIndex() {
		return mFirstTxIndex;
	}
	
	public int getFirstRxIndex() {
		return mFirstRxIndex;
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes show in this message.
	 */
	public int[] getTxValues() {
		return mTxValues;
	}
	
	public int[] getRxValues() {
		return mRxValues;
	}
	
	@Override
	public String toString() {
		return super.toString() + " first=" + mFirstTxIndex + "/" + mFirstRxIndex + " values=" + Arrays.toString(mTxValues) + "/" + Arrays.toString(mRxValues);
	}
}

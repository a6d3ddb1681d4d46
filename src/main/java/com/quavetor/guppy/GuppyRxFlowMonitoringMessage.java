package com.quavetor.guppy;

import java.util.Arrays;

/**
 * Encapsulates a monitoring message with the Rx Flow Max Latency or Rx Flow Late Packets opcode
 * Contains either the maximum latency in microseconds or the number of late packets, per Receive Flow
 */
public class GuppyRxFlowMonitoringMessage extends GuppyMonitoringMessage {
	private final int mFirstIndex;
	private final long[] mValues;
	
	/**
	 * Values are microseconds for opcode 0x8003 and late packet counts for 0x8004. Element i
	 * belongs to flow firstIndex + i.
	 */
	public GuppyRxFlowMonitoringMessage(int opcode, int seqnum, int firstIndex, long[] values) {
		super(opcode, seqnum);
		this.mFirstIndex = firstIndex;
		this.mValues = values;
	}
	
	public int getFirstIndex() {
		return mFirstIndex;
	}
	
	public int numValues() {
		return mValues != null ? mValues.length : 0;
	}
	
	public long valueAtIndex(int index) {
		return mValues[index];
	}
	
	/**
	 * This returns the internal array, so changes made by the caller show through.
	 */
	public long[] getValues() {
		return mValues;
	}
	
	@Override
	public String toString() {
		return super.toString() + " first=" + mFirstIndex + " values=" + Arrays.toString(mValues);
	}
}

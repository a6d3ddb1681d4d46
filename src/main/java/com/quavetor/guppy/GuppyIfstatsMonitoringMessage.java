package com.quavetor.guppy;

import java.util.Arrays;

/**
 * Encapsulates a monitoring message with the Interface Statistics opcode
 * Contains utilisation and error counts per Interface
 */
public class GuppyIfstatsMonitoringMessage extends GuppyMonitoringMessage {
	private final GuppyInterfaceStatistics[] mInterfaceStatistics;
	
	/**
	 * The array is stored as passed, not copied; the parser always supplies at least one entry.
	 */
	public GuppyIfstatsMonitoringMessage(int opcode, int seqnum, GuppyInterfaceStatistics[] interfaceStatistics) {
		super(opcode, seqnum);
		mInterfaceStatistics = interfaceStatistics;
	}
	
	/**
	 * Returns the number of network interfaces in this message
	 */
	public int numInterfaces(){
		return mInterfaceStatistics != null ? mInterfaceStatistics.length : 0;
	}
	
	/**
	 * Get the statistics for the interface with the given index
	 * Returns null if the message holds no statistics
	 */
	public GuppyInterfaceStatistics interfactStatisticsAtIndex(int index) {
		// When statistics are present, an index outside 0 to numInterfaces()-1 throws
		// ArrayIndexOutOfBoundsException.
		return mInterfaceStatistics != null ? mInterfaceStatistics[index] : null;
	}
	
	@Override
	public String toString() {
		return super.toString() + " interfaces=" + Arrays.toString(mInterfaceStatistics);
	}
}

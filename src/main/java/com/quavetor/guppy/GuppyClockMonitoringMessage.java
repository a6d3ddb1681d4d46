package com.quavetor.guppy;

/**
 * Encapsulates a monitoring message with the Clock opcode
 * Contains the clock drift reported by the device
 */
public class GuppyClockMonitoringMessage extends GuppyMonitoringMessage {
	private final int mDrift;
	
	/**
	 * The drift is read as a signed 32-bit value, so negative drift keeps its sign.
	 */
	public GuppyClockMonitoringMessage(int opcode, int seqnum, int drift) {
		super(opcode, seqnum);
		this.mDrift = drift;
	}
	
	/**
	 * The clock drift reported by the device
	 */
	public int getDrift() {
		return mDrift;
	}
	
	@Override
	public String toString() {
		return super.toString() + " drift=" + mDrift;
	}
}

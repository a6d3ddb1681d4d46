package com.quavetor.guppy;

/**
 * Base class for all Guppy monitoring messages.
 */
public class GuppyMonitoringMessage implements IGuppyMonitoringMessage {
	// get the opcode of this monitoring message
	// - opcodes can be resolved using GuppyUtils.getOpcodeString()
	public int getOpcode() {
		return mOpcode;
	}
	private final int mOpcode;
	
	// get the sequence number of this monitoring message
	public int getSeqnum() {
		return mSeqnum;
	}
	private final int mSeqnum;
	
	// ====================================================================
	
	public GuppyMonitoringMessage(int opcode, int seqnum) {
		this.mOpcode = opcode;
		this.mSeqnum = seqnum;
	}
	
	@Override
	public String toString() {
		// Opcode and seqnum are printed in hex without a 0x prefix, so opcode 0x8001 prints as
		// "8001".
		return "opcode=" + Integer.toHexString(mOpcode) + " seqnum=" + Integer.toHexString(mSeqnum);
	}
}

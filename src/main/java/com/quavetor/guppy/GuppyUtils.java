package com.quavetor.guppy;

/**
 * Utilities for use with the Guppy codebase
 */
public class GuppyUtils implements IGuppyConstants {
	
	/**
	 * Returns a string representation of a Guppy opcode
	 */
	public static String getOpcodeString(int opcode) {
		// Every other opcode, including 1 and all values below 0x8000, maps to "?".
		switch ( opcode ) {
		case 0x8000:
			return "MonitorInterfaceStatistics";
		case 0x8001:
			return "MonitorClock";
		case 0x8002:
			return "MonitorSignalPresence";
		case 0x8003:
			return "MonitorRxFlowMaxLatency";
		case 0x8004:
			return "MonitorRxFlowLatePackets";
		default:
			return "?";
		}
	}
	
}

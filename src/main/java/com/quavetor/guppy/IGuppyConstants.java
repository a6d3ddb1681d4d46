/*
 * Integer codes shared by the guppy message types: two plain opcodes, five monitoring types, one
 * bitmask flag per type, one monitor opcode per type and one display name per type.
 */
package com.quavetor.guppy;

public interface IGuppyConstants {
	public static final int GUPPY_OP_NONE = 0;
	public static final int GUPPY_OP_PACKET_HEADER = 1;
	
	public static final int GUPPY_MONITORING_TYPE_INTERFACE_STATISTICS = 0;
	public static final int GUPPY_MONITORING_TYPE_CLOCK = 1;
	public static final int GUPPY_MONITORING_TYPE_SIGNAL_PRESENCE = 2;
	public static final int GUPPY_MONITORING_TYPE_RXFLOW_MAX_LATENCY = 3;
	public static final int GUPPY_MONITORING_TYPE_RXFLOW_LATE_PACKETS = 4;
	
	/**
	 * Each flag is a single bit at its type's position, so CLOCK (1) gives 2 and
	 * RXFLOW_LATE_PACKETS (4) gives 16, and flags can be ORed into one mask.
	 */
	public static final int GUPPY_MONITORING_FLAG_INTERFACE_STATISTICS = (1 << GUPPY_MONITORING_TYPE_INTERFACE_STATISTICS);
	public static final int GUPPY_MONITORING_FLAG_CLOCK = (1 << GUPPY_MONITORING_TYPE_CLOCK);
	public static final int GUPPY_MONITORING_FLAG_SIGNAL_PRESENCE = (1 << GUPPY_MONITORING_TYPE_SIGNAL_PRESENCE);
	public static final int GUPPY_MONITORING_FLAG_RXFLOW_MAX_LATENCY = (1 << GUPPY_MONITORING_TYPE_RXFLOW_MAX_LATENCY);
	public static final int GUPPY_MONITORING_FLAG_RXFLOW_LATE_PACKETS = (1 << GUPPY_MONITORING_TYPE_RXFLOW_LATE_PACKETS);
	
	/**
	 * The base is 1 << 15 = 32768, and each monitor opcode adds its type to it, so CLOCK becomes
	 * 32769, well above the plain opcodes 0 and 1.
	 */
	public static final int GUPPY_OP_MONITOR_BASE = ((GUPPY_MONITORING_TYPE_INTERFACE_STATISTICS + 1) << 15);
	public static final int GUPPY_OP_MONITOR_INTERFACE_STATISTICS = (GUPPY_OP_MONITOR_BASE + GUPPY_MONITORING_TYPE_INTERFACE_STATISTICS);
	public static final int GUPPY_OP_MONITOR_CLOCK = (GUPPY_OP_MONITOR_BASE + GUPPY_MONITORING_TYPE_CLOCK);
	public static final int GUPPY_OP_MONITOR_SIGNAL_PRESENCE = (GUPPY_OP_MONITOR_BASE + GUPPY_MONITORING_TYPE_SIGNAL_PRESENCE);
	public static final int GUPPY_OP_MONITOR_RXFLOW_MAX_LATENCY = (GUPPY_OP_MONITOR_BASE + GUPPY_MONITORING_TYPE_RXFLOW_MAX_LATENCY);
	public static final int GUPPY_OP_MONITOR_RXFLOW_LATE_PACKETS = (GUPPY_OP_MONITOR_BASE + GUPPY_MONITORING_TYPE_RXFLOW_LATE_PACKETS);

	/**
	 * Indexed by monitoring type value, so the order must stay in step with the type numbers
	 * above.
	 */
	public static final String [] GUPPY_MONITORING_TYPE_NAMES = {"INTERFACE_STATISTICS", "CLOCK", "SIGNAL_PRESENCE", "RXFLOW_MAX_LATENCY", "RXFLOW_LATE_PACKETS"};

}

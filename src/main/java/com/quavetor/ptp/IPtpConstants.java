package com.quavetor.ptp;

/**
 *	Aggregate interface for all the PTP specific interfaces, declaring useful constants.
 */
public interface IPtpConstants
{
	/** A local clock is in no state. */
	public static final int CLOCK_STATE_NONE							= 0;
	/** A local clock is passively listening with no errors. */
	public static final int CLOCK_STATE_PASSIVE							= 1;
	/**	A local clock is passively listening despite having an error. */
	public static final int CLOCK_STATE_UNDISCIPLINED					= 2;
	/** A local clock is finely aligning with a remote clock. */
	public static final int CLOCK_STATE_DISCIPLINED						= 3;
	/** The total number of clock states used in bounds-checking. */
	public static final int NUM_CLOCK_STATES							= 4;
	/** The name of each clock state.  Index by CLOCK_STATE_* */
	public static final String CLOCK_STATE_NAMES[]						= { "NONE", "PASSIVE", "UNDISCIPLINED", "DISCIPLINED" };

	/// <summary>The servo could not synchronise to this device as a master.</summary>
	public static final int SERVO_STATE_FAULTY							= 0;
	/// <summary>The servo is resetting after changing masters.</summary>
	public static final int SERVO_STATE_RESET							= 1;
	/// <summary>The servo is syncing its filter parameters.</summary>
	public static final int SERVO_STATE_SYNCING							= 2;
	/// <summary>The servo is fully operational and synced.</summary>
	public static final int SERVO_STATE_SYNC							= 3;
	/// <summary>The servo is running but we have not yet connected (v2 as master-only)</summary>
	public static final int SERVO_STATE_UNKNOWN							= 4;
	/// <summary>The servo is resetting the path delay after changing masters (v2 servos only).</summary>
	public static final int SERVO_STATE_DELAY_RESET						= 5;
	/// <summary>The servo is not enabled.</summary>
	public static final int SERVO_STATE_NONE							= 6;
	/// <summary>The total number of servo states used in bounds-checking.</summary>
	public static final int NUM_SERVO_STATES							= 7;
	/// <summary>The name of each servo state.  Index by [SERVO_STATE*]</summary>
	public static final String SERVO_STATE_NAMES[]						= { "FAULTY", "RESET", "SYNCING", "SYNC", "UNKNOWN", "DELAY RESET", "NONE" };

	/** The SP_CLOCK wild-card claiming is using the internal clock. */
	public static final int CLOCK_SOURCE_INTERNAL						= 0;
	/** The SP_CLOCK wild-card claiming is using the external clock. */
	public static final int CLOCK_SOURCE_EXTERNAL						= 1;
    /** The SP_CLOCK Wordclock clock has a slightly different meaning to external. */
    public static final int CLOCK_SOURCE_AES                            = 2;
	/** The total number of clock sources used in bounds-checking. */
	public static final int NUM_CLOCK_SOURCES							= 3;
	/** The name of each clock source.  Index by CLOCK_SOURCE_* */
	public static final String CLOCK_SOURCE_NAMES[]						= { "INTERNAL", "BNC", "AES" };

	/** The Audio 'should be' muted because synchronisation has not been established. */
	public static final int MUTE_INDEX_SYNC                             = 0;
	/** This shift is used by SP_CLOCK to test that the 'clock source' is 'external'. */
	public static final int MUTE_INDEX_EXT_CLOCK                        = 1;
	/** This shift is used by SP_CLOCK to test that the 'clock source' is 'internal'. */
	public static final int MUTE_INDEX_INT_CLOCK                        = 2;
	/** This shift is used by PTP to test that the mode is unknown. */
	public static final int MUTE_INDEX_PTP_UNKNOWN                      = 3;
	/** This shift is for normal user mute. */
	public static final int MUTE_INDEX_USER                             = 4;
	/** The total number of distinct mute flags used in bounds-checking. */
	public static final int NUM_MUTE_FLAGS                              = 5;
	/** The Audio 'should be' muted because the external clock connection has gone - some latency updates depend on this. */
	public static final int MUTE_FLAG_EXT_CLOCK                         = (1<<MUTE_INDEX_EXT_CLOCK);
	/** The Audio 'should be' muted because the internal connection has gone - some latency updates depend on this. */
	public static final int MUTE_FLAG_INT_CLOCK                         = (1<<MUTE_INDEX_INT_CLOCK);
	/** The Audio 'should be' muted because the PTP mode is unknown - some latency updates depend on this. */
	public static final int MUTE_FLAG_PTP_UNKNOWN                       = (1<<MUTE_INDEX_PTP_UNKNOWN);
	/** The Audio 'should be' muted because the Dante app directs the user to - some latency updates depend on this. */
	public static final int MUTE_FLAG_USER                              = (1<<MUTE_INDEX_USER);
	/** Index into SMCURRENT_WC_MUTE etc. to give readable code. */
	public static final String MUTE_INDEX_NAMES[]						= { "SYNC", "EXT_CLOCK", "INT_CLOCK", "PTP", "USER" };

	/** Unknown state of a local word clock.  Sometimes clean events are not captured. */
	public static final int WORD_CLOCK_STATE_UNKNOWN					= 0;
	/** A local word clock is not present. */
	public static final int WORD_CLOCK_STATE_NONE						= 1;
	/** A local word clock is invalid and not available to set SP_CLOCK. */
	public static final int WORD_CLOCK_STATE_INVALID					= 2;
	/** A local word clock is valid and is available to set SP_CLOCK to. */
	public static final int WORD_CLOCK_STATE_VALID						= 3;
	/** When we query for SP_CLOCK and it is not the Wordclock state, we lose updates and have a state of missing. */
	public static final int WORD_CLOCK_STATE_MISSING					= 4;
	/** The total number of word clock input states. */
	public static final int NUM_WORD_CLOCK_STATES						= 5;
	/** The name of each word clock state.  Index by WORD_CLOCK_STATE_* */
	public static final String WORD_CLOCK_STATE_NAMES[]					= { "UNKNOWN", "NONE", "INVALID", "VALID", "MISSING" };

	/** A local port is being initialised. */
	public static final int PORT_STATE_STARTUP							= 0;
	/** A local port is being initialised. */
	public static final int PORT_STATE_INITIALIZING						= 1;
	/** A local port is faulty and not participating in PTP. */
	public static final int PORT_STATE_FAULTY							= 2;
	/** A local port is not a candidate for delay computation at either end. */
	public static final int PORT_STATE_DISABLED							= 3;
	/** A local port is not selected to issue Delay Request or Delay Response. */
	public static final int PORT_STATE_LISTENING						= 4;
	/** A local port will, upon expiry of ANNOUNCE_RECEIPT_TIMEOUT_EXPIRES, transition to MASTER. */
	public static final int PORT_STATE_PRE_MASTER						= 5;
	/** A local port is master and will send Delay Request or Delay Response. */
	public static final int PORT_STATE_MASTER							= 6;
	/** A local port is not selected to issue Delay Request or Delay Response. */
	public static final int PORT_STATE_PASSIVE							= 7;
	/** A local port is matching frequency but not computing path delay. */
	public static final int PORT_STATE_UNCALIBRATED						= 8;
	/** A local port is slave and will send Delay Request or Delay Response. */
	public static final int PORT_STATE_SLAVE							= 9;
	/** A local port is not selected to issue Delay Request or Delay Response (V2 only). */
	public static final int PORT_STATE_PASSIVE_L						= 10;
	/** The total number of distinct port states used in bounds-checking. */
	public static final int NUM_PORT_STATES								= 11;
	/** The name of each port state.  Index by PORT_STATE_* */
	public static final String PORT_STATE_NAMES[]						= { "STARTUP", "INITIALISING", "FAULTY", "DISABLED", "LISTENING", "PREMASTER", "MASTER", "PASSIVE", "UNCALIBRATED", "SLAVE", "PASSIVE_L" };

	/** If the PTP Master device stratum is set to the constant 255 then a slave only device on the network. */
	public static final int STRATUM_SLAVE_ONLY							= 0xff;

	/** Clock Identified as ATOmic clock. */
	public static final String IDENTIFIER_ATOM							= "ATOM";
	/** Clock Identified as GPS. */
	public static final String IDENTIFIER_GPS							= "GPS";
	/** Clock Identified as Network Time Protocol. */
	public static final String IDENTIFIER_NTP							= "NTP";
	/** Clock Identified as set by hand. */
	public static final String IDENTIFIER_HAND							= "HAND";
	/** Clock Identified as initialised from 0. */
	public static final String IDENTIFIER_INIT							= "INIT";

	/**
	 * Lists the five IDENTIFIER_* strings in the order they are declared. A new IDENTIFIER_*
	 * constant is not in this array unless it is added here too.
	 */
	public static final String IDENTIFIERS[]							= { IDENTIFIER_ATOM, IDENTIFIER_GPS, IDENTIFIER_NTP, IDENTIFIER_HAND, IDENTIFIER_INIT };

	/** Default PTPv2 dante multicast sub-domain name */
	public static final String SUBDOMAIN_DFLT							= "_DFLT";
	/** First alternative PTPv2 dante multicast sub-domain name */
	public static final String SUBDOMAIN_ALT1							= "_ALT1";
	/** Second alternative PTPv2 dante multicast sub-domain name */
	public static final String SUBDOMAIN_ALT2							= "_ALT2";
	/** Third alternative PTPv2 Dante multicast sub-domain name */
	public static final String SUBDOMAIN_ALT3							= "_ALT3";
	/** Fourth alternative PTPv2 Dante multicast sub-domain name */
	public static final String SUBDOMAIN_ALT4							= "_ALT4";

	/** Minimum domain number allowed for PTPv2 */
	public static final int V2_DOMAIN_NUMBER_0                          = 0;
	/** Maximum domain number allowed for PTPv2 */
	public static final int V2_DOMAIN_NUMBER_255                        = 255;
	/** Maximum domain number to use as sentinel for unknown values */
	public static final int V2_DOMAIN_NUMBER_UNKNOWN                    = 65535;
	/** Maximum DSCP value to use as sentinel for unknown values */
	public static final int V2_DSCP_UNKNOWN								= 65535;
	/** DSCP value for Expedited Forwarding, Class Selectors 5 and Voice Admit traffic classes */
	public static final int V2_DSCP_EF									= 184;
	/** DSCP value for Class Selector 7 Traffic Class */
	public static final int V2_DSCP_CS7									= 224;
	/** Maximum PTPv2 Priority 1 value to use as sentinel for unknown values */
	public static final int V2_PRIORITY_1_UNKNOWN						= 65535;
	/** Maximum PTPv2 Priority 2 value to use as sentinel for unknown values */
	public static final int V2_PRIORITY_2_UNKNOWN						= 65535;
	/** Maximum PTPv2 Sync message interval value to use as sentinel for unknown values */
	public static final int V2_SYNC_INTERVAL_UNKNOWN					= 65535;
	/** Maximum PTPv2 Announce interval value to use as sentinel for unknown values */
	public static final int V2_ANNOUNCE_INTERVAL_UNKNOWN				= 65535;
	/** Maximum PTPv2 multicast TTL value to use as sentinel for unknown values */
	public static final int V2_MULTICAST_TTL_UNKNOWN					= 65535;

	/**
	 * Sentinel for an unset priority mapping, using the same 65535 as the V2_*_UNKNOWN values
	 * above. It lies outside PTP_PRIORITY_MAPPING_V1 and _V2, and outside the PTPv2 domain range
	 * 0..255. So it cannot be mistaken for a real setting.
	 */
	public static final int PRIORITY_MAPPING_UNKNOWN                    = 65535;

	/**
	 * RTP clocking modes run from 0 to 3 without gaps. NONE is 0, which is also the default of an
	 * uninitialised int field. Unlike the clock, servo and port states, this group has no NUM_
	 * count and no names array.
	 */
	public static final int RTP_CLOCKING_MODE_NONE                      = 0;
	public static final int RTP_CLOCKING_MODE_AES67_AUTO                = 1;
	public static final int RTP_CLOCKING_MODE_AES67_CUSTOM              = 2;
	/**
	 * ST2110_30 goes with the ST2110_DEFAULT_* values below: priorities 128 and 128, sync interval
	 * -3, announce interval -2 and TTL 16. PTP intervals are log2 of seconds. So a sync interval
	 * of -3 is 0.125 s (eight Sync messages a second), and an announce interval of -2 is 0.25 s.
	 * The allowed sync range -7..0 spans 1/128 s to 1 s. The announce range -3..1 spans 1/8 s to 2
	 * s. The AES67 defaults differ only in Priority 1 (253 rather than 128).
	 */
	public static final int RTP_CLOCKING_MODE_ST2110_30                 = 3;

	/** Spec value for PTPv1 as the priority mapping */
	public static final int PTP_PRIORITY_MAPPING_V1                     = 1;
	/** Spec value for PTPv2 as the priority mapping */
	public static final int PTP_PRIORITY_MAPPING_V2                     = 2;
	/** AES67 Default Value - PTPv2 Priority 1 */
	public static final int AES67_DEFAULT_PRIORITY_1                    = 253;
	/** AES67 Default Value - PTPv2 Priority 2 */
	public static final int AES67_DEFAULT_PRIORITY_2                    = 128;
	/** ST2110-30 Default Value - PTPv2 Priority 1 */
	public static final int ST2110_DEFAULT_PRIORITY_1                   = 128;
	/** ST2110-30 Default Value - PTPv2 Priority 2 */
	public static final int ST2110_DEFAULT_PRIORITY_2                   = 128;
	/** ST2110-30 Default Value - PTPv2 Sync Interval */
	public static final int ST2110_DEFAULT_SYNC_INTERVAL                = -3;
	/** ST2110-30 Default Value - PTPv2 Announce Interval */
	public static final int ST2110_DEFAULT_ANNOUNCE_INTERVAL            = -2;
	/** ST2110-30 Default Value - PTPv2 Multicast TTL */
	public static final int ST2110_DEFAULT_MULTICAST_TTL                = 16;
	/** PTPv2 sample interval maximum value */
	public static final int V2_SYNC_INTERVAL_MAX                        = 0;
	/** PTPv2 sample interval minimum value */
	public static final int V2_SYNC_INTERVAL_MIN                        = -7;
	/** PTPv2 announce interval maximum value */
	public static final int V2_ANNOUNCE_INTERVAL_MAX                    = 1;
	/** PTPv2 announce interval minimum value */
	public static final int V2_ANNOUNCE_INTERVAL_MIN                    = -3;

	/**
	 * Lowest TTL accepted for PTP ports. A TTL of 1 keeps multicast on the local subnet, because
	 * the first router drops the packet.
	 */
	public static final int PTP_PORT_TTL_MIN                            = 1;

	/**
	 * Highest TTL accepted for PTP ports. ST2110_DEFAULT_MULTICAST_TTL 16 lies inside 1..64.
	 * V2_MULTICAST_TTL_UNKNOWN 65535 does not, and it would not fit the 8-bit IP TTL field, whose
	 * maximum is 255.
	 */
	public static final int PTP_PORT_TTL_MAX                            = 64;
}

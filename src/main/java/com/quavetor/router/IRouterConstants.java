package com.quavetor.router;

/**
 * Shared numeric indexes, bit flags and name tables. Most groups pair index constants starting at
 * 0 with a NUM_ count and a names array indexed by them. Adding an entry means updating all of
 * them in the same order.
 */
public interface IRouterConstants {
	/** Indicates an unknown number of rxFlows the device can support. */
	int MAX_RXFLOWS_WHEN_UNKNOWN = 0;
	/** Indicates an unknown number of txFlows the device can support. */
	int MAX_TXFLOWS_WHEN_UNKNOWN = 0;


	/*=========================================================================
	 *     Device Status
	 *=======================================================================*/
	/** status flag index indicating that there are name conflicts */
	int STATUS_FLAG_NAME_CONFLICT = 0;
	/** status flag index indicating that the device is unlicensed */
	int STATUS_FLAG_UNLICENSED    = 1;
	/** status flag index indicating that the locally configured device is locked down */
	int STATUS_FLAG_LOCKDOWN      = 2;
	
	/**
	 * One past the highest STATUS_FLAG_ index, and must equal the length of STATUS_FLAG_NAMES.
	 */
	int NUM_STATUS_FLAGS = 3;
	/**
	 * Indexed by STATUS_FLAG_ values, e.g. STATUS_FLAG_LOCKDOWN (2) gives "LOCKDOWN".
	 */
	String[] STATUS_FLAG_NAMES = {
			"NAME_CONFLICT",
			"UNLICENSED",
			"LOCKDOWN"
	};

	
	/*=========================================================================
	 *     Device Capabilities
	 *=======================================================================*/
	/** capability flag indicating that media can be renamed in the dante ui */
	int CAPABILITY_FLAG_CAN_RENAME           = 0;
	/** capability flag indicating that static flows can be edited through the dante ui */
	int CAPABILITY_FLAG_EDIT_STATIC          = 1;
	/** capability flag indicating that tx aliases can be edited through the dante ui */
	int CAPABILITY_FLAG_EDIT_TX_ALIASES      = 2;
	/** capability flag indicating that the unicast performance mode can be changed */
	int CAPABILITY_FLAG_EDIT_UNICAST_PERFORMANCE = 3;
	/** capability flag indicating that encryption is supported */
	int CAPABILITY_FLAG_ENCRYPTION_SUPPORTED = 4;
	/** capability flag indicating that txchannel renaming on self subscriptions has been fixed */
	int CAPABILITY_FLAG_HAS_SELF_SUB_TX_CHANNEL_RENAME_FIX = 5;
	
	/**
	 * One past the highest CAPABILITY_FLAG_ value, and must equal the length of
	 * CAPABILITY_FLAG_NAMES.
	 */
	int NUM_CAPABILITY_FLAGS = 6;
	/** printable names for capability flags */
	String[] CAPABILITY_FLAG_NAMES = {
			"CAN_RENAME",
			"EDIT_STATIC",
			"EDIT_TX_ALIASES",
			"EDIT_UNICAST_PERFORMANCE",
			"ENCRYPTION_SUPPORTED",
			"HAS_SELF_SUB_TX_CHANNEL_RENAME_FIX"
	};

	/** index of the number of network interfaces the device has */
	int CAPABILITY_NUM_INTERFACES = 0;
	/** index of a flag field specifying the error statistics the device supports */
	int CAPABILITY_RXFLOW_ERROR_FLAGS = 1;
	/** index of a field specifying the number of rx flow error statistics the device supports. */
	int CAPABILITY_RXFLOW_ERROR_FIELDS = 2;
	
	/**
	 * Count of the CAPABILITY_ field indexes above. This numbering is separate from the
	 * CAPABILITY_FLAG_ indexes, which also start at 0.
	 */
	int NUM_CAPABILITIES = 3;

	
	
	/*=========================================================================
	 *     Media Capabilities
	 *=======================================================================*/
	/** index of the number of tx channels (for a tx transport) */
	int MEDIA_CAPABILITY_NUM_TXCHANNELS = 0;
	/** index of the number of rx channels (for a rx transport) */
	int MEDIA_CAPABILITY_NUM_RXCHANNELS = 1;
	/** index of the max number of tx flows (for a tx transport) */
	int MEDIA_CAPABILITY_MAX_TXFLOWS = 2;
	/** index of the max number of tx flow slots (for a tx transport) */
	int MEDIA_CAPABILITY_MAX_TXFLOW_SLOTS = 3;
	/** index of the max number of rx flows (for a rx transport) */
	int MEDIA_CAPABILITY_MAX_RXFLOWS = 4;
	/** index of the max number of rx flow slots (for a rx transport) */
	int MEDIA_CAPABILITY_MAX_RXFLOW_SLOTS = 5;
	
	/**
	 * Count of MEDIA_CAPABILITY_ indexes, 0 to 5.
	 */
	int NUM_MEDIA_CAPABILITIES = 6;
	

	
	/*=========================================================================
	 *     Device Components
	 *=======================================================================*/
	/** index of the txchannels component */
	int COMPONENT_TXCHANNELS	= 0;
	/** index of the rxchannels component */
	int COMPONENT_RXCHANNELS   	= 1;
	/** index of the txlabels component */
	int COMPONENT_TXLABELS  	= 2;
	/** index of the txflows component */
	int COMPONENT_TXFLOWS   	= 3;
	/** index of the rxflows component */
	int COMPONENT_RXFLOWS		= 4;
	/** index of the properties component */
	int COMPONENT_PROPERTIES	= 5;
	/** index of the display groups component */
	int COMPONENT_DISPLAYGROUPS = 6;
	
	/**
	 * Must equal the length of COMPONENT_NAMES, which the COMPONENT_ values index.
	 */
	int NUM_COMPONENTS = 7;
	
	/** printable names for component indexes */
	String[] COMPONENT_NAMES = {
			"TxChannels",
			"RxChannels",
			"TxLabels",
			"TxFlows",
			"RxFlows",
			"Properties",
			"DisplayGroups"
	};
	

	
	/**
	 * Separate numbering from COMPONENT_: TxFlows is 2 here but 3 there, so the two sets must not
	 * be mixed.
	 */
	int MEDIA_COMPONENT_TXCHANNELS =	0;
	int MEDIA_COMPONENT_RXCHANNELS =	1;
	int MEDIA_COMPONENT_TXFLOWS =		2;
	int MEDIA_COMPONENT_RXFLOWS = 		3;
	
	/**
	 * Must equal the length of MEDIA_COMPONENT_NAMES.
	 */
	int NUM_MEDIA_COMPONENTS = 4;
	String[] MEDIA_COMPONENT_NAMES = {
			"TxChannels",
			"RxChannels",
			"TxFlows",
			"RxFlows"
	};
	

	
	/**
	 * Indexes into STAT_NAMES, and NUM_STATS is its length.
	 */
	int STAT_RXFLOW_MAX_LATENCY = 0;
	int STAT_RXFLOW_LATE_PACKETS = 1;
	int STAT_TXCHANNEL_SIGNAL_PRESENCE = 2;
	int STAT_RXCHANNEL_SIGNAL_PRESENCE = 3;
	
	int NUM_STATS = 4;
	String[] STAT_NAMES = {
			"RxFlowMaxLatency",
			"RxFlowLatePacketCount",
			"TxChannelSignalPresence",
			"RxChannelSignalPresence"
	};
	
	/** index parameter to getChange() corresponding to a change in this device's txchannels component */
	int CHANGE_INDEX_TXCHANNELS	 = 0;
	/** index parameter to getChange() corresponding to a change in this device's rxchannels component */
	int CHANGE_INDEX_RXCHANNELS	 = 1;
	/** index parameter to getChange() corresponding to a change in this device's txlabels component */
	int CHANGE_INDEX_TXLABELS    = 2;
	/** index parameter to getChange() corresponding to a change in this device's txflows component */
	int CHANGE_INDEX_TXFLOWS	 = 3;
	/** index parameter to getChange() corresponding to a change in this device's rxflows component */
	int CHANGE_INDEX_RXFLOWS     = 4;
	/** index parameter to getChange() corresponding to a change in this device's properties component */
	int CHANGE_INDEX_PROPERTIES  = 5;
	/** index parameter to getChange() corresponding to a change in this device's display group component */
	int CHANGE_INDEX_DISPLAYGROUPS  = 6;

	
	/** index parameter to getChange() corresponding to a change in this device's user assigned name. */
	int CHANGE_INDEX_NAME        = 7;
	/**
	 * Corresponds to changes in whether or not the device actually exists as expected by the remote device.
	 * Can detect devices that have been removed etc.
	 */
	int CHANGE_INDEX_STATE       = 8;
	/**
	 * Corresponds the remote device/routing changing the devices link status
	 */
	int CHANGE_INDEX_STALE       = 9;
	/** index parameter to getChange() corresponding to a change in the status flags */
	int CHANGE_INDEX_STATUS      = 10;
	/** index parameter to getChange() corresponding to a change in this device's list of network addresses */
	int CHANGE_INDEX_ADDRESSES	 = 11;
	
	/**
	 * These six follow the RXFLOW_ERROR_TYPE_ order, so CHANGE_INDEX_RXFLOW_EARLY_PACKETS plus an
	 * error type gives that type's change index, e.g. dropped (2) gives 13 + 2 = 15.
	 * RUNTIME_COMPONENT_NAMES lists them in the same order, so its index is the change index minus
	 * 12.
	 */
	int CHANGE_INDEX_RXFLOW_ERROR_FLAGS = 12;
	int CHANGE_INDEX_RXFLOW_EARLY_PACKETS = 13;
	int CHANGE_INDEX_RXFLOW_LATE_PACKETS = 14;
	int CHANGE_INDEX_RXFLOW_DROPPED_PACKETS = 15;
	int CHANGE_INDEX_RXFLOW_OUT_OF_ORDER_PACKETS = 16;
	int CHANGE_INDEX_RXFLOW_MAX_LATENCY = 17;

	
	/**
	 * Indexes 0 to 6 equal the matching COMPONENT_ indexes. Each index becomes one bit of an int
	 * below, and Java masks int shift counts to 5 bits, so an index of 32 or more would wrap onto
	 * a lower bit.
	 */
	int NUM_CHANGE_INDEXES = 18;
	
	
	/**
	 * Each flag is the bit for its change index, e.g. CHANGE_FLAG_PROPERTIES = 1 << 5 = 0x20.
	 * Because each change has its own bit, several changes fit into one int mask.
	 */
	int CHANGE_FLAG_TXCHANNELS	 = 0x1 << CHANGE_INDEX_TXCHANNELS;
	int CHANGE_FLAG_RXCHANNELS	 = 0x1 << CHANGE_INDEX_RXCHANNELS;
	int CHANGE_FLAG_TXLABELS     = 0x1 << CHANGE_INDEX_TXLABELS;
	int CHANGE_FLAG_TXFLOWS	 = 0x1 << CHANGE_INDEX_TXFLOWS;
	int CHANGE_FLAG_RXFLOWS      = 0x1 << CHANGE_INDEX_RXFLOWS;
	int CHANGE_FLAG_PROPERTIES = 0x1 << CHANGE_INDEX_PROPERTIES;
	int CHANGE_FLAG_DISPLAYGROUPS = 0x1 << CHANGE_INDEX_DISPLAYGROUPS;
	int CHANGE_FLAG_NAME         = 0x1 << CHANGE_INDEX_NAME;
	int CHANGE_FLAG_STATE        = 0x1 << CHANGE_INDEX_STATE;
	int CHANGE_FLAG_STALE   	 = 0x1 << CHANGE_INDEX_STALE;
	int CHANGE_FLAG_STATUS       = 0x1 << CHANGE_INDEX_STATUS;
	int CHANGE_FLAG_ADDRESSES	 = 0x1 << CHANGE_INDEX_ADDRESSES;
	
	
	/**
	 * Bits 12 to 17, so all six rxflow flags together make 0x3F000.
	 */
	int CHANGE_FLAG_RXFLOW_ERROR_FLAGS = 0x1 << CHANGE_INDEX_RXFLOW_ERROR_FLAGS;
	int CHANGE_FLAG_RXFLOW_EARLY_PACKETS = 0x1 << CHANGE_INDEX_RXFLOW_EARLY_PACKETS;
	int CHANGE_FLAG_RXFLOW_LATE_PACKETS = 0x1 << CHANGE_INDEX_RXFLOW_LATE_PACKETS;
	int CHANGE_FLAG_RXFLOW_DROPPED_PACKETS = 0x1 << CHANGE_INDEX_RXFLOW_DROPPED_PACKETS;
	int CHANGE_FLAG_RXFLOW_OUT_OF_ORDER_PACKETS = 0x1 << CHANGE_INDEX_RXFLOW_OUT_OF_ORDER_PACKETS;
	int CHANGE_FLAG_RXFLOW_MAX_LATENCY = 0x1 << CHANGE_INDEX_RXFLOW_MAX_LATENCY;

	
	/**
	 * Shared index into PROPERTY_NAMES, PROPERTY_TYPES and PROPERTY_UNITS, and all three arrays
	 * must keep this order.
	 */
	int PROPERTY_DEFAULT_RX_LATENCY = 0;
	int PROPERTY_NETWORK_RX_LATENCY = 1;
	int PROPERTY_MAX_RX_LATENCY	 = 2;
	int PROPERTY_MIN_RX_LATENCY	 = 3;
	int PROPERTY_MIN_TX_LATENCY	 = 4;
	int PROPERTY_TX_FPP		     = 5;
	int PROPERTY_RX_FPP_PREFERRED  = 6;
	int PROPERTY_MIN_MANUAL_UNICAST_RECEIVE_PORT	 = 7;
	int PROPERTY_MAX_MANUAL_UNICAST_RECEIVE_PORT	 = 8;
	int PROPERTY_RX_FLOW_DEFAULT_SLOTS				 = 9;
	int PROPERTY_RX_FPP_MIN						 = 10;
	int PROPERTY_CLOCK_SUBDOMAIN_NAME				 = 11;
	int PROPERTY_AES67_PREFIX_V4					 = 12;
	int PROPERTY_RTP_FLAGS						 = 13;
	int PROPERTY_AUDIO_SYNC_DELAY				 = 14;
	int PROPERTY_MAX_AUDIO_SYNC_DELAY	         = 15;
	int PROPERTY_RTP_FLOW_FORMAT			         = 16;
	int PROPERTY_INTEROP_LATENCY					 = 17;
	int PROPERTY_UNICAST_PORT					 = 18;
	int PROPERTY_RTP_PAYLOAD_TYPE					 = 19;
	int PROPERTY_TX_FPP_MAX                       = 20;
	
	/**
	 * Must equal the length of PROPERTY_NAMES, PROPERTY_TYPES and PROPERTY_UNITS, 21 entries each.
	 */
	int NUM_PROPERTIES = 21;

	
	/**
	 * RxFlowErrorType
	 * 
	 * RXFLOW_ERROR_TYPE_EARLY_PACKET - A PTP-timestamped packet was received that was "too early", i.e.
	 *      too much in the future from the receiver's point of view.
	 * RXFLOW_ERROR_TYPE_LATE_PACKET - A PTP-timestamped packet was received that was "too late", i.e.
	 *      too much in the past from the receiver's point of view.
	 * RXFLOW_ERROR_TYPE_DROPPED_PACKET - A packet was detected as missing from the packet sequence.
	 * RXFLOW_ERROR_TYPE_OUT_OF_ORDER_PACKET - A packet was received that was out of sequence with other arriving packets.
	 * RXFLOW_ERROR_TYPE_MAX_LATENCY - A packet was received with the RTP CSRC count bit set,
	 *						meaning that it has a maximum transmit latency value appended.This value + measured clock offset +
	 *						other latency factors = the max latency through the system.
	 */
	int RXFLOW_ERROR_TYPE_EARLY_PACKET	  = 0;
	/**
	 * Each error type index is also the bit position of the matching RXFLOW_ERROR_FLAG_.
	 */
	int RXFLOW_ERROR_TYPE_LATE_PACKET		 = 1;
	int RXFLOW_ERROR_TYPE_DROPPED_PACKET	 = 2;
	int RXFLOW_ERROR_TYPE_OUT_OF_ORDER_PACKET = 3;
	int RXFLOW_ERROR_TYPE_MAX_LATENCY = 4;
	int NUM_RXFLOW_ERROR_TYPES				 = 5;

	/**
	 * Bit masks for the types above, e.g. DROPPED_PACKET = 1 << 2 = 4, and all five together =
	 * 0x1F. This is the kind of flag field described at CAPABILITY_RXFLOW_ERROR_FLAGS.
	 */
	int RXFLOW_ERROR_FLAG_EARLY_PACKET	  = 0x1 << RXFLOW_ERROR_TYPE_EARLY_PACKET;
	int RXFLOW_ERROR_FLAG_LATE_PACKET		 = 0x1 << RXFLOW_ERROR_TYPE_LATE_PACKET;
	int RXFLOW_ERROR_FLAG_DROPPED_PACKET	 = 0x1 << RXFLOW_ERROR_TYPE_DROPPED_PACKET;
	int RXFLOW_ERROR_FLAG_OUT_OF_ORDER_PACKET = 0x1 << RXFLOW_ERROR_TYPE_OUT_OF_ORDER_PACKET;
	int RXFLOW_ERROR_FLAG_MAX_LATENCY = 0x1 << RXFLOW_ERROR_TYPE_MAX_LATENCY;
	

	
	/**
	 * CommsState
	 * 
	 * Enum used to signify a devices communications status for the router.
	 * 
	 * COMMS_STATE_DELETING Device exists in the router (from the router's point of view), but no longer exists on the network.
	 * COMMS_STATE_ERROR Device detected an error in construction or communication with its remote peer.
	 * COMMS_STATE_RESOLVING Router is attempting to resolve a device from all known properties (such as network address
	 * and dante name).
	 * COMMS_STATE_RESOLVED Router has successfully resolved a device, such that it's presumed to exist on the network.
	 * COMMS_STATE_QUERYING Router is attempting to query a device for its current known state,
	 * including capabilities, media layout, flow layout, etc.
	 * COMMS_STATE_ACTIVE Router has performed initial querying, device is typically ready to be refreshed for current
	 * state periodically.
	 */
	int COMMS_STATE_DELETING = 0;
	/**
	 * Values index COMMS_STATE_NAMES, so the order here must match that array.
	 */
	int COMMS_STATE_ERROR	  = 1;
	int COMMS_STATE_RESOLVING = 2;
	int COMMS_STATE_RESOLVED  = 3;
	int COMMS_STATE_QUERYING  = 4;
	int COMMS_STATE_ACTIVE	  = 5;
	
	/**
	 * Must equal the length of COMMS_STATE_NAMES.
	 */
	int NUM_COMMS_STATES		  = 6;

	/** key representing the device name in updates through the listener */
	String UPDATE_NAME				 = "name";
	/** key representing the device address in updates through the listener */
	String UPDATE_ADDRESS			 = "address";
	/** key representing the device capabilities in updates through the listener */
	String UPDATE_CAPABILITIES	 = "capabilities";
	/** key representing the device's state in updates through the listener */
	String UPDATE_STALE		 = "stale";
	/** key representing the device's tx channel component id in updates through the listener */
	String UPDATE_TX_CHANNEL_GROUP	 = "txchannelgroup";
	/** key representing the device's rx channel component id in updates through the listener */
	String UPDATE_RX_CHANNEL_GROUP	 = "rxchannelgroup";

	// What mode the rxflow uses for subscribes
	int RXFLOW_MODE_NONE		      = 0;
	/**
	 * Values index RXFLOW_MODE_NAMES, and NUM_RXFLOW_MODES is its length.
	 */
	int RXFLOW_MODE_MANUAL            = 1;
	int RXFLOW_MODE_TEMPLATE_STATIC   = 2;
	int RXFLOW_MODE_TEMPLATE_DYNAMIC  = 3;
	int RXFLOW_MODE_ADHOC_STATIC      = 4;
	int RXFLOW_MODE_ADHOC_DYNAMIC     = 5;

	int NUM_RXFLOW_MODES = 6;
	

	/** printable names for runtime components */
	String[] RUNTIME_COMPONENT_NAMES = {
			"RxFlowErrorFlags",
			"RxFlowEarlyPackets",
			"RxFlowLatePackets",
			"RxFlowDroppedPackes",
			"RxFlowOutOfOrderPackets",
			"RxFlowMaxLatency"
	};

	
	
	String[] CHANGE_INDEX_NAMES = {
			"TxChannels",
			"RxChannels",
			"TxLabels",
			"TxFlows",
			"RxFlows",
			"Properties",
			"DisplayGroups",
			"Name",
			"State",
			"Stale",
			"Status",
			"Addresses",
			"RxFlowErrorFlags",
			"RxFlowEarlyPackets",
			"RxFlowLatePackets",
			"RxFlowDroppedPackets",
			"RxFlowOutOfOrderPackets",
			"RxFlowMaxLatency"
	};

	
	/** printable names for property indexes (from getProperties()) */
	String[] PROPERTY_NAMES = {
			"DefaultRxLatency",
			"NetworkRxLatency",
			"MaxRxLatency",
			"MinRxLatency",
			"MinTxLatency",
			"TxFpp",
			"RxFpp",
			"MinManualUnicastReceivePort",
			"MaxManualUnicastReceivePort",
			"RxFlowDefaultSlots",
			"RxFppMin",
			"ClockSubdomainName",
			"AES67PrefixV4",
			"RtpFlags",
			"AudioSync",
			"AudioSyncMax",
			"RtpFlowFormat",
			"InteropLatency",
			"UnicastPort",
			"RtpPayloadType",
			"TxFppMax"
	};

	/**
	 * One entry per property index, in PROPERTY_ order. The trailing comments name each entry's
	 * property so the alignment can be checked.
	 */
	int[] PROPERTY_TYPES = {
			4, //	DefaultRxLatency
			4, //	NetworkRxLatency
			4, //	MaxRxLatency
			4, //	MinRxLatency
			4, //	MinTxLatency
			2, //	TxFpp
			2, //	RxFppPreferred
			2, //	MinManualUnicastReceivePort
			2, //	MaxManualUnicastReceivePort
			2, //	RxFlowDefaultSlots
			2, //	RxFppMin
			8, //	ClockSubdomainName
			4, //	AES67PrefixV4
			2, //  RtpFlags
			4, //  AudioSync
			4, //  AudioSyncMax
			4, //  RtpFlowFormat
			4, //  InteropLatency
			2, //  UnicastPort
			4, //  RtpPayloadType
			2  //  TxFppMax
	};
	
	

	/**
	 * One entry per property index, in PROPERTY_ order. "us" means microseconds, and the
	 * frames-per-packet properties read "frames/packet".
	 */
	String[] PROPERTY_UNITS = {
			"us",
			"us",
			"us",
			"us",
			"us",
			"frames/packet",
			"frames/packet",
			"",
			"",
			"",
			"frames/packet",
			"",
			"",
			"",
			"us",
			"us",
			"",
			"us",
			"",
			"",
			"frames/packet"
	};

	/** printable names for communications states (from getCommsState()) */
	String[] COMMS_STATE_NAMES = {
			"Deleting",
			"Error",
			"Resolving",
			"Resolved",
			"Querying",
			"Active"
	};
	
	
	/**
	 * Indexed by RXFLOW_MODE_ values. ADHOC_STATIC (4) and ADHOC_DYNAMIC (5) print as
	 * UNMANAGED_STATIC and UNMANAGED_DYNAMIC.
	 */
	String[] RXFLOW_MODE_NAMES = {
			"NONE",
			"MANUAL",
			"TEMPLATE_STATIC",
			"TEMPLATE_DYNAMIC",
			"UNMANAGED_STATIC",
			"UNMANAGED_DYNAMIC"
	};
	
	
	
	/**
	 * Indexes into RTP_FLAG_NAMES.
	 */
	int RTP_PROPERTY_FLAG_INDEX__SUPPORTED = 0;
	int RTP_PROPERTY_FLAG_INDEX__ENABLE = 1;

	/** printable names for rtp configuration flags */
	String[] RTP_FLAG_NAMES = new String[]{
			"SUPPORTED",
			"ENABLE"
	};
	
	/** common latency targets */
	int RTP_FLOW_FPP__48K__LATENCY_125USEC = 6;
	/**
	 * Frames per packet = sample rate x latency: 48000 x 0.001 s = 48, and 48000 x 0.000125 s = 6.
	 */
	int RTP_FLOW_FPP__48K__LATENCY_1MSEC = 48;
	
	/**
	 * At 96 kHz the same latency needs twice the frames: 125 us gives 12, 500 us gives 48, and 1
	 * ms gives 96.
	 */
	int RTP_FLOW_FPP__96K__LATENCY_125USEC = 12;
	int RTP_FLOW_FPP__96K__LATENCY_500USEC = 48;
	int RTP_FLOW_FPP__96K__LATENCY_1MSEC = 96;
	
	/** DEFAULT AES67 (and RTP in general) payload type  */
	int DEFAULT_RTP_PAYLOAD_TYPE = 97;
	
	/** Defaults */
	int DEFAULT_RTP_FLOW_LATENCY_US = 2000;

	/** Number of arcp version fields */
	int NUM_ARCP_VERSION_FIELDS = 3;
	
}

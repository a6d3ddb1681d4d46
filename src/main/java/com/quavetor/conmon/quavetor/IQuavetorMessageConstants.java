package com.quavetor.conmon.quavetor;

/**
 * Protocol constants for conmon messages, capabilities and settings, kept in one interface so
 * implementing classes can use them unqualified. Most groups come as three parts: an INDEX
 * constant, a FLAG equal to 1 << INDEX, and a String[] of names read by INDEX. A change to one
 * part must be made to the other two and to any count constant.
 */
public interface IQuavetorMessageConstants
{

	/**
	 * Device has changed network interfaces.
	 */
	public static final int MESSAGE_TYPE_TOPOLOGY_CHANGE = 0x10; // AUD_CON_MESSAGE_TYPE_TOPOLOGY_CHANGE

	/**
	 * Status of the network interfaces.
	 */
	public static final int MESSAGE_TYPE_INTERFACE_STATUS = 0x11; // AUD_CON_MESSAGE_TYPE_INTERFACE_STATUS

	/**
	 * Control of the network interfaces.
	 */
	public static final int MESSAGE_TYPE_INTERFACE_CONTROL = 0x13; //AUD_CON_MESSAGE_TYPE_INTERFACE_CONTROL

	/**
	 * Status of the switch vlan configuration of the last boot request.
	 */
	public static final int MESSAGE_TYPE_SWITCH_VLAN_STATUS = 0x14; //AUD_CON_MESSAGE_TYPE_SWITCH_VLAN_STATUS

	/**
	 * Control of the switch vlan configuration for the next boot.
	 */
	public static final int MESSAGE_TYPE_SWITCH_VLAN_CONTROL = 0x15; //AUD_CON_MESSAGE_TYPE_SWITCH_VLAN_CONTROL

	/**
	 * Status of the clocking
	 */
	public static final int MESSAGE_TYPE_CLOCKING_STATUS = 0x20; // AUD_CON_MESSAGE_TYPE_CLOCKING_STATUS

	/**
	 * Clocking control
	 */
	public static final int MESSAGE_TYPE_CLOCKING_CONTROL = 0x21; // AUD_CON_MESSAGE_TYPE_CLOCKING_CONTROL

	/**
	 * Status regarding the master name and type
	 */
	public static final int MESSAGE_TYPE_MASTER_STATUS = 0x22; // AUD_CON_MESSAGE_TYPE_MASTER_STATUS

	/**
	 * Request the master name
	 */
	public static final int MESSAGE_TYPE_MASTER_QUERY = 0x23; // AUD_CON_MESSAGE_TYPE_MASTER_QUERY

	/**
	 * Status of unicast clocking
	 */
	public static final int MESSAGE_TYPE_UNICAST_CLOCKING_STATUS = 0x24; // AUD_CON_MESSAGE_TYPE_UNICAST_CLOCKING_STATUS

	/**
	 * Controls for unicast clocking
	 */
	public static final int MESSAGE_TYPE_UNICAST_CLOCKING_CONTROL = 0x25; // AUD_CON_MESSAGE_TYPE_UNICAST_CLOCKING_CONTROL

	/**
	 * Status for device and channel name id
	 */
	public static final int MESSAGE_TYPE_NAME_ID_STATUS = 0x26; // AUD_CON_MESSAGE_TYPE_NAME_ID_STATUS

	/**
	 * Control for device and channel name id
	 */
	public static final int MESSAGE_TYPE_NAME_ID_CONTROL = 0x27; // AUD_CON_MESSAGE_TYPE_NAME_ID_CONTROL

	/**
	 * Status of ptp logging
	 */
	public static final int MESSAGE_TYPE_PTP_LOGGING_STATUS = 0x28; //AUD_CON_MESSAGE_TYPE_PTP_LOGGING_STATUS

	/**
	 * Control of ptp logging
	 */
	public static final int MESSAGE_TYPE_PTP_LOGGING_CONTROL = 0x29; //AUD_CON_MESSAGE_TYPE_PTP_LOGGING_CONTROL

	/**
	 * control the asrc mute mode
	 */
	public static final int MESSAGE_TYPE_CLOCKING_UNMUTE_CONTROL = 0x2a; //AUD_CON_MESSAGE_TYPE_CLOCKING_UNMUTE_CONTROL


	/**
	 * Interface statistics status
	 */
	public static final int MESSAGE_TYPE_IFSTATS_STATUS = 0x40; // AUD_CON_MESSAGE_TYPE_IFSTATS_STATUS

	/**
	 * Interface statistics query
	 */
	public static final int MESSAGE_TYPE_IFSTATS_QUERY = 0x41; // AUD_CON_MESSAGE_TYPE_IFSTATS_QUERY

	/**
	 * Status for device IGMP version.
	 */
	public static final int MESSAGE_TYPE_IGMP_VERS_STATUS = 0x50; // AUD_CON_MESSAGE_TYPE_IGMP_VERS_STATUS

	/**
	 * Control for device IGMP version.
	 */
	public static final int MESSAGE_TYPE_IGMP_VERS_CONTROL = 0x51; // AUD_CON_MESSAGE_TYPE_IGMP_VERS_CONTROL

	/**
	 * Status to report device software versions.
	 */
	public static final int MESSAGE_TYPE_VERSIONS_STATUS = 0x60; // AUD_CON_MESSAGE_TYPE_VERSIONS_STATUS

	/**
	 * Request for device to report software versions.
	 */
	public static final int MESSAGE_TYPE_VERSIONS_QUERY = 0x61; // AUD_CON_MESSAGE_TYPE_VERSIONS_QUERY

	/**
	 * Status of a device that has been identified.
	 */
	public static final int MESSAGE_TYPE_IDENTIFY_STATUS = 0x62; // AUD_CON_MESSAGE_TYPE_IDENTIFY_STATUS

	/**
	 * Request that the device identifies itself with flashing lights, and time
	 * for the device to flash.
	 */
	public static final int MESSAGE_TYPE_IDENTIFY_QUERY = 0x63; // AUD_CON_MESSAGE_TYPE_IDENTIFY_QUERY

	/**
	 * Status about the current upgrade job status.
	 */
	public static final int MESSAGE_TYPE_UPGRADE_STATUS = 0x70; // AUD_CON_MESSAGE_TYPE_UPGRADE_STATUS

	/**
	 * Control for upgrading device software.
	 */
	public static final int MESSAGE_TYPE_UPGRADE_CONTROL = 0x71; // AUD_CON_MESSAGE_TYPE_UPGRADE_CONTROL

	/**
	 * Control for the device.
	 */
	public static final int MESSAGE_TYPE_CONFIG_CONTROL = 0x73; // AUD_CON_MESSAGE_TYPE_CONFIG_CONTROL

	/**
	 * Control for upgrading from the network.
	 */
	public static final int MESSAGE_TYPE_UPGRADE_V3_CONTROL = 0x75; // AUD_CON_MESSAGE_TYPE_UPGRADE_V3_CONTROL

	/**
	 * Status regarding the sample rate.
	 */
	public static final int MESSAGE_TYPE_SAMPLE_RATE_STATUS = 0x80; // AUD_CON_MESSAGE_TYPE_SAMPLE_RATE_STATUS

	/**
	 * Control for the sample rate.
	 */
	public static final int MESSAGE_TYPE_SAMPLE_RATE_CONTROL = 0x81; // AUD_CON_MESSAGE_TYPE_SAMPLE_RATE_CONTROL

	/**
	 * Status reporting the device encoding setting.
	 */
	public static final int MESSAGE_TYPE_ENCODING_STATUS = 0x82; // AUD_CON_MESSAGE_TYPE_ENCODING_STATUS

	/**
	 * Controlling the device encoding setting.
	 */
	public static final int MESSAGE_TYPE_ENCODING_CONTROL = 0x83; // AUD_CON_MESSAGE_TYPE_ENCODING_CONTROL

	/**
	 * Status of effect if enabled of sample rate pull ups.
	 */
	public static final int MESSAGE_TYPE_SAMPLE_RATE_PULLUP_STATUS = 0x84; // AUD_CON_MESSAGE_TYPE_SAMPLE_RATE_PULLUP_STATUS

	/**
	 * Control for enabling sample rate pull ups.
	 */
	public static final int MESSAGE_TYPE_SAMPLE_RATE_PULLUP_CONTROL = 0x85; // AUD_CON_MESSAGE_TYPE_SAMPLE_RATE_PULLUP_CONTROL

	/**
	 * Status of rx interface state.
	 */
	public static final int MESSAGE_TYPE_AUDIO_INTERFACE_STATUS = 0x86; // AUD_CON_MESSAGE_TYPE_AUDIO_INTERFACE_STATUS

	/**
	 * Request to report rx interface state.
	 */
	public static final int MESSAGE_TYPE_AUDIO_INTERFACE_QUERY = 0x87; // AUD_CON_MESSAGE_TYPE_AUDIO_INTERFACE_QUERY

	/**
	 * Control to send a reset.
	 */
	public static final int MESSAGE_TYPE_SYS_RESET = 0x90; // AUD_CON_MESSAGE_TYPE_SYS_RESET

	/**
	 * Status of a recently accepted reset request.
	 */
	public static final int MESSAGE_TYPE_SYS_RESET_STATUS = 0x92; // AUD_CON_MESSAGE_TYPE_SYS_RESET_STATUS

	/**
	 * Status of the Spectrum EDK board.
	 */
	public static final int MESSAGE_TYPE_EDK_BOARD_STATUS = 0xa0; // AUD_CON_MESSAGE_TYPE_EDK_BOARD_STATUS

	/**
	 * Control for the Spectrum EDK board.
	 */
	public static final int MESSAGE_TYPE_EDK_BOARD_CONTROL = 0xa1; // AUD_CON_MESSAGE_TYPE_EDK_BOARD_CONTROL

	/**
	 * Status of established access to remote shell.
	 */
	public static final int MESSAGE_TYPE_ACCESS_STATUS = 0xb0; // AUD_CON_MESSAGE_TYPE_ACCESS_STATUS

	/**
	 * Request shell access to remote host.
	 */
	public static final int MESSAGE_TYPE_ACCESS_CONTROL = 0xb1; // AUD_CON_MESSAGE_TYPE_ACCESS_CONTROL

	/**
	 * Status regarding manufacturer and model versions.
	 */
	public static final int MESSAGE_TYPE_MANF_VERSIONS_STATUS = 0xc0; // AUD_CON_MESSAGE_TYPE_MANF_VERSIONS_STATUS

	/**
	 * Request device to report manufacturer and model versions.
	 */
	public static final int MESSAGE_TYPE_MANF_VERSIONS_QUERY = 0xc1; // AUD_CON_MESSAGE_TYPE_MANF_VERSIONS_QUERY

	/**
	 * Status of the device LEDs.
	 */
	public static final int MESSAGE_TYPE_LED_STATUS = 0xd0; // AUD_CON_MESSAGE_TYPE_LED_STATUS

	/**
	 * Request for the device to report its LED status.
	 */
	public static final int MESSAGE_TYPE_LED_QUERY = 0xd1; // AUD_CON_MESSAGE_TYPE_LED_QUERY

	/**
	 * Metering data retrieval response
	 */
	public static final int MESSAGE_TYPE_METERING_STATUS = 0xe0; // AUD_CON_MESSAGE_TYPE_METERING_STATUS

	/**
	 * metering data control
	 */
	public static final int MESSAGE_TYPE_METERING_CONTROL = 0xe1; // AUD_CON_MESSAGE_TYPE_METERING_CONTROL

	/**
	 * serialport status
	 */
	public static final int MESSAGE_TYPE_SERIAL_PORT_STATUS = 0xf0; // AUD_CON_MESSAGE_TYPE_SERIAL_PORT_STATUS

	/**
	 * serialport control
	 */
	public static final int MESSAGE_TYPE_SERIAL_PORT_CONTROL = 0xf1; // AUD_CON_MESSAGE_TYPE_SERIAL_PORT_CONTROL

	/**
	 * Routing is ready, any time a routing component has completed a
	 * batch-change job that it has been asked to perform.
	 */
	public static final int MESSAGE_TYPE_ROUTING_READY = 0x100; // AUD_CON_MESSAGE_TYPE_ROUTING_READY

	/**
	 * Transmit channel has been created, updated or deleted.
	 */
	public static final int MESSAGE_TYPE_TX_CHANNEL_CHANGE = 0x101; // AUD_CON_MESSAGE_TYPE_TX_CHANNEL_CHANGE

	/**
	 * Tx Channel Label has been created, updated, or deleted
	 */
	public static final int MESSAGE_TYPE_TX_CHANNEL_LABEL_CHANGE = 0x100c; // AUD_CON_MESSAGE_TYPE_TX_CHANNEL_LABEL_CHANGE

	/**
	 * Receive channel has been created, updated or deleted.
	 */
	public static final int MESSAGE_TYPE_RX_CHANNEL_CHANGE = 0x102; // AUD_CON_MESSAGE_TYPE_RX_CHANNEL_CHANGE

	/**
	 * Transmit channel has been labelled, or label removed.
	 */
	public static final int MESSAGE_TYPE_TX_LABEL_CHANGE = 0x103; // AUD_CON_MESSAGE_TYPE_TX_LABEL_CHANGE

	/**
	 * Transmit flow has been created, updated or deleted.
	 */
	public static final int MESSAGE_TYPE_TX_FLOW_CHANGE = 0x104; // AUD_CON_MESSAGE_TYPE_TX_FLOW_CHANGE

	/**
	 * Receive flow has been created, updated or deleted.
	 */
	public static final int MESSAGE_TYPE_RX_FLOW_CHANGE = 0x105; // AUD_CON_MESSAGE_TYPE_RX_FLOW_CHANGE

	/**
	 * Device properties have been created, updated or deleted.
	 */
	public static final int MESSAGE_TYPE_PROPERTY_CHANGE = 0x106; // AUD_CON_MESSAGE_TYPE_PROPERTY_CHANGE

	/**
	 * receive flow error status has been cleared
	 */
	public static final int MESSAGE_TYPE_RX_FLOW_ERROR_CHANGE = 0x108; // AUD_CON_MESSAGE_TYPE_RX_FLOW_ERROR_CHANGE

	/**
	 * Tx Signal Ref Level Changed
	 */
	public static final int MESSAGE_TYPE_TX_SIGNAL_REFLEVEL_CHANGE = 0x0109; // AUD_CON_MESSAGE_TYPE_TX_SIGNAL_REFLEVEL_CHANGE

	/**
	 * Rx Signal Ref Level Changed
	 */
	public static final int MESSAGE_TYPE_RX_SIGNAL_REFLEVEL_CHANGE = 0x010A; // AUD_CON_MESSAGE_TYPE_RX_SIGNAL_REFLEVEL_CHANGE

	/**
	 * Transmit Channel Advertisements status
	 */
	public static final int MESSAGE_TYPE_TX_CHANNEL_ADVERT_CHANGE = 0x010C; // AUD_CON_MESSAGE_TYPE_TX_CHANNEL_ADVERT_CHANGE

	/**
	 * Transmit flow advertisement status
	 */
	public static final int MESSAGE_TYPE_TX_FLOW_ADVERT_CHANGE = 0x010D; // AUD_CON_MESSAGE_TYPE_TX_FLOW_ADVERT_CHANGE

	/**
	 * Routing ready query
	 */
	public static final int MESSAGE_TYPE_ROUTING_READY_QUERY = 0x010f; // AUD_CON_MESSAGE_TYPE_ROUTING_READY_QUERY

	/**
	 * rx channel rxerror count status
	 */
	public static final int MESSAGE_TYPE_RX_CHANNEL_RX_ERROR_STATUS = 0x110; // AUD_CON_MESSAGE_TYPE_RX_CHANNEL_RX_ERROR_STATUS

	/**
	 * rx channel rxerror count query
	 */
	public static final int MESSAGE_TYPE_RX_CHANNEL_RX_ERROR_QUERY = 0x111; // AUD_CON_MESSAGE_TYPE_RX_CHANNEL_RX_ERROR_QUERY

	/**
	 * rx error threshold status
	 */
	public static final int MESSAGE_TYPE_RX_ERROR_THRESHOLD_STATUS = 0x112; // AUD_CON_MESSAGE_TYPE_RX_ERROR_THRESHOLD_STATUS

	/**
	 * rx error threshold control
	 */
	public static final int MESSAGE_TYPE_RX_ERROR_THRESHOLD_CONTROL = 0x113; // AUD_CON_MESSAGE_TYPE_RX_ERROR_THRESHOLD_CONTROL

	/**
	 * Routing device change
	 */
	public static final int MESSAGE_TYPE_ROUTING_DEVICE_CHANGE = 0x0120; // AUD_CON_MESSAGE_TYPE_ROUTING_DEVICE_CHANGE

	/**
	 * Dante ready
	 */
	public static final int MESSAGE_TYPE_DANTE_READY = 0x0130; // AUD_CON_MESSAGE_TYPE_DANTE_READY

	/**
	 * Dante ready query
	 */
	public static final int MESSAGE_TYPE_DANTE_READY_QUERY = 0x0131; // AUD_CON_MESSAGE_TYPE_DANTE_READY_QUERY

	/**
	 * GPIO query
	 */
	public static final int MESSAGE_TYPE_GPIO_QUERY = 0x0140; // AUD_CON_MESSAGE_TYPE_GPIO_QUERY

	/**
	 * GPIO status
	 */
	public static final int MESSAGE_TYPE_GPIO_STATUS = 0x0141; // AUD_CON_MESSAGE_TYPE_GPIO_STATUS


	/**
	 * The device has had a change in the Millau connection status.
	 */
	public static final int MESSAGE_TYPE_MILLAU_CONNECTION_EVENT = 0x0200; //AUD_CON_MESSAGE_TYPE_MILLAU_CONNECTION_EVENT


	/**
	 * Access Control Policy Changed
	 */
	public static final int MESSAGE_TYPE_ACCESS_CONTROL_POLICY_CHANGED = 0x0202; //AUD_CON_MESSAGE_TYPE_ACCESS_CONTROL_POLICY_CHANGED

	/**
	 * HARemote Adapted General Status
	 */
	public static final int MESSAGE_TYPE_HAREMOTE_STATUS = 0x1000; //AUD_CON_MESSAGE_TYPE_HAREMOTE_STATUS

	/**
	 * HARemote Adapted General Control
	 */
	public static final int MESSAGE_TYPE_HAREMOTE_CONTROL = 0x1001; //AUD_CON_MESSAGE_TYPE_HAREMOTE_CONTROL


	/**
	 * HARemote Adapted Multicast General
	 */
	public static final int MESSAGE_TYPE_HAREMOTE = 0x1002; //AUD_CON_MESSAGE_TYPE_HAREMOTE

	/**
	 * HARemote stats status
	 */
	public static final int MESSAGE_TYPE_HAREMOTE_STATS_STATUS = 0x1004; //AUD_CON_MESSAGE_TYPE_HAREMOTE_STATS_STATUS

	/**
	 * HARemote stats query
	 */
	public static final int MESSAGE_TYPE_HAREMOTE_STATS_QUERY = 0x1005; //AUD_CON_MESSAGE_TYPE_HAREMOTE_STATS_QUERY

	/**
	 * Control of clear config.
	 */
	public static final int MESSAGE_TYPE_CLEAR_CONFIG_CONTROL = 0x77; //AUD_CON_MESSAGE_TYPE_CLEAR_CONFIG_CONTROL

	/**
	 * Status regarding the latest clear config.
	 */
	public static final int MESSAGE_TYPE_CLEAR_CONFIG_STATUS = 0x78; //AUD_CON_MESSAGE_TYPE_CLEAR_CONFIG_STATUS


	/**
	 * aes67 mode control
	 */
	public static final int MESSAGE_TYPE_AES67_CONTROL = 0x1006; //AUD_CON_MESSAGE_TYPE_AES67_CONTROL

	/**
	 * aes67 mode status
	 */
	public static final int MESSAGE_TYPE_AES67_STATUS = 0x1007; //AUD_CON_MESSAGE_TYPE_AES67_STATUS

	/**
	 * lock query
	 */
	public static final int MESSAGE_TYPE_LOCK_QUERY = 0x1008; //AUD_CON_MESSAGE_TYPE_LOCK_QUERY

	/**
	 * lock status
	 */
	public static final int MESSAGE_TYPE_LOCK_STATUS = 0x1009; //AUD_CON_MESSAGE_TYPE_LOCK_STATUS

	/**
	 * Codec Control
	 */
	public static final int MESSAGE_TYPE_CODEC_CONTROL = 0x100a; //AUD_CON_MESSAGE_TYPE_CODEC_CONTROL

	/**
	 * Codec Status
	 */
	public static final int MESSAGE_TYPE_CODEC_STATUS = 0x100b; //AUD_CON_MESSAGE_TYPE_CODEC_STATUS

	/**
	 * video control
	 */
	public static final int MESSAGE_TYPE_VIDEO_CONTROL = 0x100d; //AUD_CON_MESSAGE_TYPE_VIDEO_CONTROL

	/**
	 * video status
	 */
	public static final int MESSAGE_TYPE_VIDEO_STATUS = 0x100e; //AUD_CON_MESSAGE_TYPE_VIDEO_STATUS

	/**
	 * Argo Bootstrap data
	 */
	public static final int MESSAGE_TYPE_ARGO_BOOTSTRAP_CONTROL = 0x100f; //AUD_CON_MESSAGE_TYPE_ARGO_BOOTSTRAP_CONTROL

	/**
	 * Argo data availability
	 */
	public static final int MESSAGE_TYPE_ARGO_BOOTSTRAP_STATUS = 0x1010; //AUD_CON_MESSAGE_TYPE_ARGO_BOOTSTRAP_STATUS

	/**
	 * oem readonly control
	 */
	public static final int MESSAGE_TYPE_OEM_READONLY_CONTROL = 0x1021; //AUD_CON_MESSAGE_TYPE_OEM_READONLY_CONTROL

	/**
	 * oem readonly query
	 */
	public static final int MESSAGE_TYPE_OEM_READONLY_QUERY = 0x1022; //AUD_CON_MESSAGE_TYPE_OEM_READONLY_QUERY

	/**
	 * oem readonly status
	 */
	public static final int MESSAGE_TYPE_OEM_READONLY_STATUS = 0x1023; //AUD_CON_MESSAGE_TYPE_OEM_READONLY_STATUS

	/**
	 * ddm enrolment config control
	 */
	public static final int MESSAGE_TYPE_DDM_ENROLMENT_CONFIG_CONTROL = 0xff06; //AUD_CON_MESSAGE_TYPE_DDM_ENROLMENT_CONFIG_CONTROL

	/**
	 * ddm enrolment config status
	 */
	public static final int MESSAGE_TYPE_DDM_ENROLMENT_CONFIG_STATUS = 0xff07; //AUD_CON_MESSAGE_TYPE_DDM_ENROLMENT_CONFIG_STATUS


	/**
	 * Device capabilities indexes, use inverse bit flag values for
	 * SUPPORTED_CAPABILITIES_FLAGS, e.g. :
	 * <code> if (!(in_per_capability_flags & CONMON_QUAVETOR_CAPABILITY_FLAG_CAN_SYS_RESET)) { //the device cant be reset.. } </code>
	 */
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_IDENTIFY = 0x0000;
	/**
	 * Indexes count bits 0 to 31 of the first capability word.
	 * CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_IDENTIFY at 0 is the lowest bit.
	 */
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_SYS_RESET = 0x0001;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_WEBSERVER = 0x0002;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_SET_SAMPLE_RATE = 0x0003;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_SET_ENCODING = 0x0004;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_EDK_BOARD = 0x0005;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_TFTP_CLIENT = 0x0006;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_NO_EXT_WORD_CLOCK = 0x0007;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_LEDS = 0x0008;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_SET_SAMPLE_RATE_PULLUPS = 0x0009;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_SERIAL_PORTS = 0x000a;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_UNICAST_CLOCKING = 0x000b;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_MANUFACTURER_VERSIONS = 0x000c;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_SWITCH_REDUNDANCY = 0x000d;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_STATIC_IP = 0x000e;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_METERING = 0x000f;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_DISABLE_LINK_LOCAL = 0x0010;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_HAREMOTE = 0x0011;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_SWITCH_VLAN = 0x0012;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_AUDIO_INTERFACE = 0x0013;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_ENABLE_PTP_LOGGING = 0x0014;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_DELAY_LINK_LOCAL = 0x0015;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_CLEAR_CONFIG = 0x0016;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_GPIO_CONTROL = 0x0017;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_XMODEM_UPGRADE = 0x0018;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_WILL_NOT_REBOOT_AFTER_UPGRADE = 0x0019;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_SUPPORTS_AES67 = 0x001a;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_CAN_LOCK = 0x001b;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_NO_REMOTE_LOCK_RESET = 0x001c;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_DDP = 0x001d;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_PB = 0x001e;
	public static final int CONMON_QUAVETOR_CAPABILITY_INDEX_HAS_USER = 0x001f;

	/**
	 * 0x20 = 32 indexes, so every bit of a Java int is taken. A further capability cannot go in
	 * this word, which is why the CAPABILITY1 set below starts again from index 0.
	 */
	public static final int NUM_CAPABILITY_INDEXES = 0x0020;

	/**
	 * Domain capability indexes count bits in a separate domain word. Index 0 here is not the same
	 * bit as CAN_IDENTIFY, which also has index 0.
	 */
	public static final int CONMON_QUAVETOR_DOMAIN_CAPABILITY_INDEX_SUPPORTED = 0x0000;
	public static final int CONMON_QUAVETOR_DOMAIN_CAPABILITY_INDEX_CAN_RESET = 0x0001;
	public static final int CONMON_QUAVETOR_DOMAIN_CAPABILITY_INDEX_AUDIO_RTP_SUPPORTED = 0x0002;



	/*
	 * Capability bit flags, one per CONMON_QUAVETOR_CAPABILITY_INDEX_* value.
	 */

	public static final int CAPABILITY_CAN_IDENTIFY = 0x0001;

	/**
	 * Each CAPABILITY_* flag equals 1 << its CONMON_QUAVETOR_CAPABILITY_INDEX_* value. For
	 * example, CAN_SYS_RESET has index 1 and flag 0x0002, and HAS_LEDS has index 8 and flag
	 * 0x0100.
	 */
	public static final int CAPABILITY_CAN_SYS_RESET = 0x0002;

	public static final int CAPABILITY_HAS_WEBSERVER = 0x0004;

	public static final int CAPABILITY_CAN_SET_SAMPLE_RATE = 0x0008;

	public static final int CAPABILITY_CAN_SET_ENCODING = 0x0010;

	public static final int CAPABILITY_HAS_EDK_BOARD = 0x0020;

	public static final int CAPABILITY_HAS_TFTP_CLIENT = 0x0040;

	/**
	 * A set bit here reports that the device lacks the feature, so this bit is also part of
	 * REVERSED_CAPABILITY_ITEMS.
	 */
	public static final int CAPABILITY_HAS_NO_EXT_WORD_CLOCK = 0x0080;

	public static final int CAPABILITY_HAS_LEDS = 0x0100;
	public static final int CAPABILITY_CAN_SET_SAMPLE_RATE_PULLUPS = 0x0200;

	public static final int CAPABILITY_HAS_SERIAL_PORTS = 0x0400;

	public static final int CAPABILITY_HAS_UNICAST_CLOCKING = 0x0800;

	public static final int CAPABILITY_HAS_MANUFACTURER_VERSIONS = 0x1000;

	public static final int CAPABILITY_HAS_SWITCH_REDUNDANCY = 0x2000;

	public static final int CAPABILITY_HAS_STATIC_IP = 0x4000;

	public static final int CAPABILITY_HAS_METERING = 0x8000;

	/**
	 * Index 0x10 = 16 gives 1 << 16 = 0x10000. From here on the flags need more than 16 bits, so
	 * they cannot be held in a short.
	 */
	public static final int CAPABILITY_CAN_DISABLE_LINK_LOCAL = 0x10000;

	public static final int CAPABILITY_HAS_HAREMOTE = 0x20000;

	public static final int CAPABILITY_HAS_SWITCH_VLAN = 0x40000;

	public static final int CAPABILITY_HAS_AUDIO_INTERFACE = 0x80000;

	public static final int CAPABILITY_CAN_ENABLE_PTP_LOGGING = 0x00100000;

	public static final int CAPABILITY_CAN_DELAY_LINK_LOCAL = 0x00200000;

	public static final int CAPABILITY_CAN_CLEAR_CONFIG = 0x00400000;

	public static final int CAPABILITY_HAS_GPIO_CONTROL = 0x00800000;

	public static final int CAPABILITY_CAN_XMODEM_UPGRADE = 0x01000000;

	/**
	 * A set bit reports that the device does not reboot, so the meaning is inverted and the bit is
	 * part of REVERSED_CAPABILITY_ITEMS.
	 */
	public static final int CAPABILITY_WILL_NOT_REBOOT_AFTER_UPGRADE = 0x02000000;

	public static final int CAPABILITY_SUPPORTS_AES67 = 0x04000000;

	public static final int CAPABILITY_CAN_LOCK = 0x08000000;

	/**
	 * A set bit reports the absence of remote lock reset. This inverted bit is part of
	 * REVERSED_CAPABILITY_ITEMS.
	 */
	public static final int CAPABILITY_HAS_NO_REMOTE_LOCK_RESET = 0x10000000;

	public static final int CAPABILITY_HAS_DDP = 0x20000000;

	public static final int CAPABILITY_HAS_PB = 0x40000000;

	/**
	 * 0x80000000 is the sign bit, so as an int this constant is negative (Integer.MIN_VALUE). Test
	 * it with (flags & CAPABILITY_HAS_USER) != 0 and never with > 0. Widening it to long
	 * sign-extends unless it is masked with 0xFFFFFFFFL.
	 */
	public static final int CAPABILITY_HAS_USER = 0x80000000;

	// CONMON_QUAVETOR_DOMAIN_CAPABILITY_*

	public static final int CAPABILITY_DOMAIN__SUPPORTED = 0x0001;

	/**
	 * Domain flags follow the same rule as the others, 1 <<
	 * CONMON_QUAVETOR_DOMAIN_CAPABILITY_INDEX_*. CAN_RESET has index 1 and flag 0x0002.
	 */
	public static final int CAPABILITY_DOMAIN__CAN_RESET = 0x0002;

	public static final int CAPABILITY_DOMAIN__AUDIO_RTP_SUPPORTED = 0x0004;

	/**
	 * Names are read by domain capability index, so the order must stay SUPPORTED, CAN_RESET,
	 * AUDIO_RTP_SUPPORTED to match indexes 0, 1 and 2.
	 */
	public static final String[] CAPABILITY_DOMAIN_INDEX_NAMES = new String[] {"SUPPORTED", "CAN_RESET", "AUDIO_RTP_SUPPORTED"};

	/**
	 * Mask of the bits whose set state means a feature is missing, for code that treats such bits
	 * as negated. Worked value: 0x00000080 | 0x02000000 | 0x10000000 = 0x12000080.
	 */
	public static final int REVERSED_CAPABILITY_ITEMS = CAPABILITY_HAS_NO_EXT_WORD_CLOCK |
	CAPABILITY_WILL_NOT_REBOOT_AFTER_UPGRADE |
	CAPABILITY_HAS_NO_REMOTE_LOCK_RESET;

	public static final String[] CAPABILITY_INDEX_NAMES = new String[] {"CAN_IDENTIFY", "CAN_SYS_RESET",
		"HAS_WEBSERVER", "CAN_SET_SAMPLE_RATE", "CAN_SET_ENCODING", "HAS_EDK_BOARD",
		"HAS_TFTP_CLIENT", "HAS_NO_EXT_WORD_CLOCK", "HAS_LEDS", "CAN_SET_SAMPLE_RATE_PULLUPS",
		"HAS_SERIAL_PORTS", "HAS_UNCAST_CLOCKING", "HAS_MANF_VERSIONS",
		"HAS_SWITCH_REDUNDANCY", "HAS_STATIC_IP", "HAS_METERING",
		"CAN_DISABLE_LINK_LOCAL", "HAS_HAREMOTE", "HAS_SWITCH_VLAN",
		"HAS_AUDIO_INTERFACE", "CAN_ENABLE_PTP_LOGGING", "CAN_DELAY_LINK_LOCAL",
		"CAN_CLEAR_CONFIG", "HAS_GPIO_CONTROL", "CAN_XMODEM_UPGRADE",
		"WILL_NOT_REBOOT_AFTER_UPGRADE", "SUPPORTS_AES67",
		"CAN_LOCK", "HAS_NO_REMOTE_LOCK_RESET",
		"HAS_DDP", "HAS_PB", "HAS_USER"
	};



	/**
	 * Device capabilities indexes, use inverse bit flag values for
	 * SUPPORTED_CAPABILITIES_FLAGS, e.g. :
	 * <code> if (!(in_per_capability_flags & CONMON_QUAVETOR_CAPABILITY1_FLAG_CAN_GET_TIME_FROM_RX)) { //the device cant get time from rx.. } </code>
	 */
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_GET_DATA = 0x0000;
	/**
	 * CAPABILITY1 indexes count bits in a second capability word. They overlap numerically with
	 * the first set, so an index is only meaningful together with the word it belongs to.
	 */
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_NO_PTP = 0x0001;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_SEND_UPGRADE_STATUS_ADDITONAL_TARGET = 0x0002;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_CODEC_CONTROL = 0x0003;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_MANF_OVERRIDE = 0x0004;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_ACCEPT_FQDN_DDM_ENROL_CONFIG = 0x0005;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_SEND_CHANNEL_LABEL_CHANGE = 0x0006;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_GET_TIME_FROM_RX = 0x0007;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_VCP = 0x0008;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_RDONLY_PREFERRED_MASTER = 0x0009;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_RDONLY_SLAVE_ONLY = 0x000A;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_DDM_SUPPORT_CAPABILITIES = 0x000B;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_DDM_ENROL_DEVICE = 0x000C;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_DDM_ASSOCIATE_DEVICE = 0x000D;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_SINGLE_ADDRESS_RX_MCAST = 0x000E;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_VIDEO_TX = 0x000F;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_VIDEO_RX = 0x0010;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_TX_AUDIO_DELAY = 0x0011;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_NETWORK_ACTIVATION = 0x0012;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_WEBSOCKET = 0x0013;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_CAN_CLEAR_CONFIG_WITHOUT_REBOOT = 0x0014;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_ARGO_BOOTSTRAP = 0x0015;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_SUPPORTS_ST2110_IN_UNMANAGED = 0x0016;
	public static final int CONMON_QUAVETOR_CAPABILITY1_INDEX_HAS_RTP_AUDIO_INFO_FLAGS = 0x0017;

	/**
	 * 0x18 = 24 indexes use bits 0 to 23, and the highest flag is 0x800000. Bits 24 to 31 are
	 * still free. A new capability needs an index, a flag, an entry in CAPABILITY1_INDEX_NAMES and
	 * a higher count.
	 */
	public static final int NUM_CAPABILITY1_INDEXES = 0x0018;

	public static final int CAPABILITY1_CAN_GET_DATA = 0x0001;
	/**
	 * The device does not support PTP or the management of PTP Rate domains etc
	 * Distinct from CLOCK_EXT_CAPABILITY_FOLLOWER_ONLY which says something about how the device uses PTP.
	 */
	public static final int CAPABILITY1_HAS_NO_PTP = 0x0002;
	/**
	 * Each CAPABILITY1_* flag equals 1 << its CONMON_QUAVETOR_CAPABILITY1_INDEX_* value. For
	 * example, index 2 gives 0x0004 and index 0x17 = 23 gives 0x800000.
	 */
	public static final int CAPABILITY1_CAN_SEND_UPGRADE_STATUS_ADDITONAL_TARGET = 0x0004;
	public static final int CAPABILITY1_HAS_CODEC_CONTROL = 0x0008;
	public static final int CAPABILITY1_HAS_MANF_OVERRIDE = 0x0010;
	public static final int CAPABILITY1_CAN_ACCEPT_FQDN_DDM_ENROL_CONFIG = 0x0020;
	public static final int CAPABILITY1_CAN_SEND_CHANNEL_LABEL_CHANGE = 0x0040;
	public static final int CAPABILITY1_CAN_GET_TIME_FROM_RX = 0x0080;
	public static final int CAPABILITY1_HAS_VCP = 0x0100;
	/** A read only "inEffectMasterRole" MANAGED/PREFERRED */
	public static final int CAPABILITY1_HAS_RDONLY_PREFERRED_MASTER = 0x0200;
	/** A read only "inEffectMasterRole" SLAVE */
	public static final int CAPABILITY1_HAS_RDONLY_SLAVE_ONLY = 0x0400;
	public static final int CAPABILITY1_HAS_DDM_SUPPORT_CAPABILITIES = 0x0800;
	public static final int CAPABILITY1_CAN_DDM_ENROL_DEVICE = 0x1000;
	public static final int CAPABILITY1_CAN_DDM_ASSOCIATE_DEVICE = 0x2000;
	public static final int CAPABILITY1_SINGLE_ADDRESS_RX_MCAST = 0x4000;
	public static final int CAPABILITY1_VIDEO_TX = 0x8000;
	/**
	 * From this flag on the values pass 16 bits (index 16 gives 0x10000), so the word must be held
	 * as an int.
	 */
	public static final int CAPABILITY1_VIDEO_RX = 0x10000;
	public static final int CAPABILITY1_CAN_TX_AUDIO_DELAY = 0x20000;
	public static final int CAPABILITY1_HAS_NETWORK_ACTIVATION = 0x40000;
	public static final int CAPABILITY1_HAS_WEBSOCKET = 0x80000;
	public static final int CAPABILITY1_CAN_CLEAR_CONFIG_WITHOUT_REBOOT = 0x100000;
	public static final int CAPABILITY1_HAS_ARGO_BOOTSTRAP = 0x200000;
	public static final int CAPABILITY1_SUPPORTS_ST2110_IN_UNMANAGED = 0x400000;
	public static final int CAPABILITY1_HAS_RTP_AUDIO_INFO_FLAGS = 0x800000;


	/**
	 * flags called "items", but used for some capabilities where
	 * the test is negated, i.e. if (!cond)
	 */
	public static final int REVERSED_CAPABILITY1_ITEMS = CAPABILITY1_HAS_NO_PTP;

	/**
	 * There are 24 entries, one per CAPABILITY1 index in index order, and the length must equal
	 * NUM_CAPABILITY1_INDEXES. Names are looked up by index, not by flag value.
	 */
	public static final String[] CAPABILITY1_INDEX_NAMES = new String[] {"CAN_GET_DATA", "HAS_NO_PTP",
		"CAN_SEND_UPGRADE_STATUS_ADDITONAL_TARGET", "HAS_CODEC_CONTROL", "HAS_MANF_OVERRIDE",
		"CAN_ACCEPT_FQDN_DDM_ENROL_CONFIG", "CAN_SEND_CHANNEL_LABEL_CHANGE",
		"CAN_GET_TIME_FROM_RX", "HAS_VCP", "HAS_RDONLY_PREFERRED_MASTER",
		"HAS_RDONLY_SLAVE_ONLY", "HAS_DDM_SUPPORT_CAPABILITIES", "CAN_DDM_ENROL_DEVICE",
		"CAN_DDM_ASSOCIATE_DEVICE", "SINGLE_ADDRESS_RX_MCAST",
		"VIDEO_TX", "VIDEO_RX",
		"CAN_TX_AUDIO_DELAY", "HAS_NETWORK_ACTIVATION", "HAS_WEBSOCKET",
		"CAN_CLEAR_CONFIG_WITHOUT_REBOOT", "HAS_ARGO_BOOTSTRAP",
		"SUPPORTS_ST2110_IN_UNMANAGED",
		"HAS_RTP_AUDIO_INFO_FLAGS"
		};


	/**
	 * There is a single clock protocol index, so its flag is 1 << 0 = 0x0001 and
	 * CLOCK_PROTOCOL_INDEX_NAMES has one entry.
	 */
	public static final int CLOCK_PROTOCOL_INDEX_PTPV1 = 0x0000;

	/**
	 * The device can operate in PTP v1
	 */
	public static final int CLOCK_PROTOCOL_FLAG_PTPV1 = 0x0001;


	public static final String[] CLOCK_PROTOCOL_INDEX_NAMES = new String[] { "PTPV1" };



	/**
	 * Device status indexes 0 to 4. The matching DEVICE_STATUS_FLAG_* values are 1 << index, and
	 * DEVICE_STATUS_NAMES is read by index.
	 */
	public static final int DEVICE_STATUS_TYPE_CAPABILITY_PARTITION_ERROR = 0x0000;
	/**
	 * Caused by a badly sized partition on older hardware
	 */
	public static final int DEVICE_STATUS_TYPE_USER_PARTITION_ERROR = 0x0001;
	public static final int DEVICE_STATUS_TYPE_CONFIG_STORE_FAILURE = 0x0002;
	/**
	 * An error in the switch configuration partition
	 */
	public static final int DEVICE_STATUS_TYPE_SWITCH_PARTITION_ERROR = 0x0003;
	/**
	 * The FPGA type has changed since the capabilities partition was written
	 */
	public static final int DEVICE_STATUS_TYPE_FPGA_TYPE_AND_CAP_PARTS_MISMATCH_ERROR = 0x0004;

	/**
	 * Equals the number of DEVICE_STATUS_TYPE_* indexes and the length of DEVICE_STATUS_NAMES.
	 * Both must grow together.
	 */
	public static final int NUM_DEVICE_STATUSES = 0x0005;

	public static final String[] DEVICE_STATUS_NAMES = new String[] { "CAPABILITY_PARTITION_ERROR", "USER_PARTITION_ERROR",
		"CONFIG_STORE_FAILURE", "SWITCH_PARTITION_ERROR", "FPGA_TYPE_AND_CAP_PARTS_MISMATCH_ERROR" };

	/**
	 * For example, index 0 gives 0x0001, and FPGA_TYPE_AND_CAP_PARTS_MISMATCH_ERROR at index 4
	 * gives 0x0010.
	 */
	public static final int DEVICE_STATUS_FLAG_CAPABILITY_PARTITION_ERROR = 0x0001;
	/**
	 * Caused by a badly sized partition on older hardware
	 */
	public static final int DEVICE_STATUS_FLAG_USER_PARTITION_ERROR = 0x0002;
	public static final int DEVICE_STATUS_FLAG_CONFIG_STORE_FAILURE = 0x0004;
	/**
	 * An error in the switch configuration partition
	 */
	public static final int DEVICE_STATUS_FLAG_SWITCH_PARTITION_ERROR = 0x0008;
	/**
	 * The FPGA type has changed since the capabilities partition was written
	 */
	public static final int DEVICE_STATUS_FLAG_FPGA_TYPE_AND_CAP_PARTS_MISMATCH_ERROR = 0x0010;

	public static final int INTERFACES_FLAGINDEX_SWITCH_REDUNDANCY = 0x0000;
	public static final int INTERFACES_FLAGINDEX_SWITCH_REDUNDANCY_REBOOT = 0x0001;

	/**
	 * Number of interface flag indexes and the length of INTERFACES_FLAG_NAMES.
	 */
	public static final int INTERFACES_FLAGINDEX_COUNT = 0x00002;


	/**
	 * The flags are derived by shift, so they follow any change to the indexes: SWITCH_REDUNDANCY
	 * is 1 << 0 = 1 and SWITCH_REDUNDANCY_REBOOT is 1 << 1 = 2.
	 */
	public static final int INTERFACES_FLAG_SWITCH_REDUNDANCY = 1 << INTERFACES_FLAGINDEX_SWITCH_REDUNDANCY;
	public static final int INTERFACES_FLAG_SWITCH_REDUNDANCY_REBOOT = 1 << INTERFACES_FLAGINDEX_SWITCH_REDUNDANCY_REBOOT;

	public static final String[] INTERFACES_FLAG_NAMES = new String[] { "SWITCH_REDUNDANCY", "SWITCH_REDUNDANCY_REBOOT" };

	/**
	 * Interface modes are single values, not bit flags, so they are compared for equality and
	 * never combined with |.
	 */
	public static final int INTERFACES_MODE_DIRECT = 0x0000;
	public static final int INTERFACES_MODE_SWITCHED = 0x0001;

	public static final int INTERFACES_MODE_COUNT = 0x00002;

	/**
	 * Read by mode value, so DIRECT must stay at 0 and SWITCHED at 1, and the length must equal
	 * INTERFACES_MODE_COUNT.
	 */
	public static final String[] INTERFACES_MODE_NAMES = new String[] { "DIRECT", "SWITCHED" };

	/**
	 * Unable to determine the link speed of a network interface
	 */
	public static final int INTERFACES_LINK_SPEED_UNAVAILABLE = 0;

	/*
	 * Clock capabilities indexes.
	 */
	public static final int CLOCK_CAPABILITY_INDEX_SUBDOMAINS_DEPRECATED = 0x0000;
	public static final int CLOCK_CAPABILITY_INDEX_PULL_BASE_DEPRECATED = 0x0001;
	public static final int CLOCK_CAPABILITY_INDEX_SUBDOMAIN_NAMES = 0x0002;
	public static final int CLOCK_CAPABILITY_INDEX_UNICAST_DELAY_REQESTS = 0x0003;
	public static final int CLOCK_CAPABILITY_INDEX_PULLUPS_HAVE_SUBDOMAINS = 0x0004;
	public static final int CLOCK_CAPABILITY_INDEX_SLAVE_ONLY_DEVICE = 0x0005;
	public static final int CLOCK_CAPABILITY_INDEX_PTP_VERSION_1_DEPRECATED = 0x0006;
	public static final int CLOCK_CAPABILITY_INDEX_PTP_VERSION_2 = 0x0007;
	public static final int CLOCK_CAPABILITY_INDEX_DISALLOW_PREFERRED = 0x0008;
	public static final int CLOCK_CAPABILITY_INDEX_PER_PORT_UDELAY_REQUESTS = 0x0009;

	/**
	 * 0x0A = 10 clock capability indexes, 0 to 9, matching the ten entries in
	 * CLOCK_CAPABILITY_FLAG_NAMES.
	 */
	public static final int CLOCK_CAPABILITY_COUNT = 0x0000A;

	/**
	 * Each clock capability flag equals 1 << its CLOCK_CAPABILITY_INDEX_* value. For example,
	 * index 5 gives 0x0020 and index 9 gives 0x200.
	 */
	public static final int CLOCK_CAPABILITY_FLAG_SUBDOMAINS_DEPRECATED = 0x0001;
	public static final int CLOCK_CAPABILITY_FLAG_PULL_BASE_DEPRECATED = 0x0002;
	public static final int CLOCK_CAPABILITY_FLAG_SUBDOMAIN_NAMES = 0x0004;
	public static final int CLOCK_CAPABILITY_FLAG_UNICAST_DELAY_REQESTS = 0x0008;
	public static final int CLOCK_CAPABILITY_FLAG_PULLUPS_HAVE_SUBDOMAINS = 0x0010;
	public static final int CLOCK_CAPABILITY_FLAG_SLAVE_ONLY_DEVICE = 0x0020;
	public static final int CLOCK_CAPABILITY_FLAG_PTP_VERSION_1_DEPRECATED = 0x0040;
	public static final int CLOCK_CAPABILITY_FLAG_PTP_VERSION_2 = 0x0080;
	public static final int CLOCK_CAPABILITY_FLAG_DISALLOW_PREFERRED = 0x0100;
	public static final int CLOCK_CAPABILITY_FLAG_PER_PORT_UDELAY_REQUESTS = 0x200;

	/**
	 * Read by clock capability index, with one entry per index from 0 to CLOCK_CAPABILITY_COUNT -
	 * 1.
	 */
	public static final String[] CLOCK_CAPABILITY_FLAG_NAMES = new String[] { "SUBDOMAINS_DEPRECATED",
		"PULL_BASE_DEPRECATED", "SUBDOMAIN_NAMES", "UNICAST_DELAY_REQESTS",
		"PULLUPS_HAVE_SUBDOMAINS", "SLAVE_ONLY_DEVICE", "PTP_VERSION_1_DEPRECATED", "PTP_VERSION_2",
		"DISALLOW_PREFERRED", "PER_PORT_UDELAY_REQUESTS" };

	/*
	 * Clock capabilities extended indexes.
	 */
	public static final int CLOCK_EXT_CAPABILITY_INDEX_SWITCH_PTP_PROTOCOL = 0x0000;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_PRIORITIES = 0x0001;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_DOMAIN_NUMBER = 0x0002;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_DELAY_MECHANISM = 0x0003;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PER_PORT_V2_INTERVALS = 0x0004;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PER_PORT_TTL = 0x0005;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_MCAST_DSCP = 0x0006;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_DANTENESS_OF_PRIORITY = 0x0007;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_RESERVED1 = 0x0008;
	public static final int CLOCK_EXT_CAPABILITY_INDEX_PRIORITY_MAPPINGS = 0x0009;
	// indexes 0x000a to 0x000f are unused

	public static final int CLOCK_EXT_CAPABILITY_INDEX_FOLLOWER_ONLY = 0x0010;

	/**
	 * Extended flags are derived by shift from the indexes above, so changing an index moves its
	 * flag as well.
	 */
	public static final int CLOCK_EXT_CAPABILITY_FLAG_SWITCH_PTP_PROTOCOL = (1 << CLOCK_EXT_CAPABILITY_INDEX_SWITCH_PTP_PROTOCOL);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PTP_V2_PRIORITIES = (1 << CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_PRIORITIES);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PTP_V2_DOMAIN_NUMBER = (1 << CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_DOMAIN_NUMBER);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PTP_V2_DELAY_MECHANISM = (1 << CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_DELAY_MECHANISM);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PER_PORT_V2_INTERVALS = (1 << CLOCK_EXT_CAPABILITY_INDEX_PER_PORT_V2_INTERVALS);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PER_PORT_TTL = (1 << CLOCK_EXT_CAPABILITY_INDEX_PER_PORT_TTL);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PTP_V2_MCST_DSCP = (1 << CLOCK_EXT_CAPABILITY_INDEX_PTP_V2_MCAST_DSCP);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_DANTENESS_OF_PRIORITY = (1 << CLOCK_EXT_CAPABILITY_INDEX_DANTENESS_OF_PRIORITY);
	/**
	 * The device supports PTP priority mappings.
	 */
	public static final int CLOCK_EXT_CAPABILITY_FLAG_PRIORITY_MAPPINGS = (1 << CLOCK_EXT_CAPABILITY_INDEX_PRIORITY_MAPPINGS);
	public static final int CLOCK_EXT_CAPABILITY_FLAG_FOLLOWER_ONLY = (1 << CLOCK_EXT_CAPABILITY_INDEX_FOLLOWER_ONLY);

	/**
	 * Read by extended clock capability index. The six empty strings fill indexes 0x0a to 0x0f so
	 * that FOLLOWER_ONLY lands at 16, giving 17 entries in all. Code that prints these names needs
	 * to skip the empty ones.
	 */
	public static final String[] CLOCK_EXT_CAPABILITY_FLAG_NAMES = new String[] { "SWITCH_PTP_PROTOCOL",
		"PTP_V2_PRIORITIES", "PTP_V2_DOMAIN_NUMBER", "PTP_V2_DELAY_MECHANISM", "PER_PORT_V2_INTERVALS",
		"PER_PORT_TTL", "PTP_V2_MCAST_DSCP", "DANTENESS_OF_PRIORITY",
		"RESERVED1", "PRIORITY_MAPPINGS", "", "", "", "", "", "", "FOLLOWER_ONLY" };

	// Port modes
	public static final int CONMON_QUAVETOR_PORT_VERSION_UNKNOWN = 0x0000;
	public static final int CONMON_QUAVETOR_PORT_VERSION_V1 = 0x0001;
	public static final int CONMON_QUAVETOR_PORT_VERSION_V2 = 0x0002;
	/**
	 * The count includes UNKNOWN at 0, so valid port versions are 0 to 2.
	 */
	public static final int CONMON_QUAVETOR_NUM_PORT_VERSIONS = 0x0003;

	public static final int CONMON_QUAVETOR_PORT_PATH_TYPE_UNKNOWN = 0x0000;
	public static final int CONMON_QUAVETOR_PORT_PATH_TYPE_MULTICAST = 0x0001;
	public static final int CONMON_QUAVETOR_PORT_PATH_TYPE_UNICAST = 0x0002;
	/**
	 * The count includes UNKNOWN at 0. CLOCK_PORT_PATH_TYPE_STRINGS is read by path type and has
	 * this many entries.
	 */
	public static final int CONMON_QUAVETOR_NUM_PORT_PATH_TYPES = 0x0003;

	public static final String[] CLOCK_PORT_PATH_TYPE_STRINGS = new String[] { "UNKNOWN", "MULTICAST", "UNICAST" };

	// Port link down supported modes
	public static final short CONMON_QUAVETOR_PORT_LINK_DOWN_UNKNOWN = 0x0000;
	/**
	 * These are shorts, unlike the int port constants. UNKNOWN is 0, and the NUM_ value of 3
	 * bounds the valid range 0 to 2.
	 */
	public static final short CONMON_QUAVETOR_PORT_LINK_DOWN = 0x0001;
	public static final short CONMON_QUAVETOR_PORT_LINK_NOT_DOWN = 0x0002;
	public static final short CONMON_QUAVETOR_PORT_NUM_LINK_DOWN = 0x0003;

	// Port User disabled supported modes
	public static final short CONMON_QUAVETOR_PORT_USER_DISABLED_UNKNOWN = 0x0000;
	public static final short CONMON_QUAVETOR_PORT_USER_DISBALED = 0x0001;
	public static final short CONMON_QUAVETOR_PORT_USER_NOT_DISBALED = 0x0002;
	public static final short CONMON_QUAVETOR_PORT_NUM_USER_DISABLED = 0x0003;

	/**
	 * The same UNKNOWN, off, on and count pattern as the link-down and user-disabled values above,
	 * and these are also shorts.
	 */
	public static final short CONMON_QUAVETOR_PORT_UDELAY_REQUEST_UNKNOWN = 0x0000;
	public static final short CONMON_QUAVETOR_PORT_UDELAY_REQUEST_DISABLED = 0x0001;
	public static final short CONMON_QUAVETOR_PORT_UDELAY_REQUEST_ENABLED = 0x0002;
	public static final short CONMON_QUAVETOR_PORT_NUM_UDELAY_REQUESTS = 0x0003;

	// Port states
	public static final int CONMON_QUAVETOR_PORT_STATE_STARTUP = 0x0000;
	/**
	 * Port states run from 0 to 0x0a with no count constant. A range check has to use
	 * CONMON_QUAVETOR_PORT_STATE_PASSIVE_LISTENING as the highest value.
	 */
	public static final int CONMON_QUAVETOR_PORT_STATE_INITIALIZING = 0x0001;
	public static final int CONMON_QUAVETOR_PORT_STATE_FAULTY = 0x0002;
	public static final int CONMON_QUAVETOR_PORT_STATE_DISABLED = 0x0003;
	public static final int CONMON_QUAVETOR_PORT_STATE_LISTENING = 0x0004;
	public static final int CONMON_QUAVETOR_PORT_STATE_PRE_MASTER = 0x0005;
	public static final int CONMON_QUAVETOR_PORT_STATE_MASTER = 0x0006;
	public static final int CONMON_QUAVETOR_PORT_STATE_PASSIVE = 0x0007;
	public static final int CONMON_QUAVETOR_PORT_STATE_UNCALIBRATED = 0x0008;
	public static final int CONMON_QUAVETOR_PORT_STATE_SLAVE = 0x0009;
	public static final int CONMON_QUAVETOR_PORT_STATE_PASSIVE_LISTENING = 0x000a;

	public static final String[] CLOCK_CAPABILITY_STRINGS = new String[] { "SUBDOMAINS (DEPRECATED)",
		"PULL_BASE  (DEPRECATED)", "SUBDOMAIN_NAMES", "UNICAST_DELAY_REQUESTS",
		"SRATE PULLUPS_HAVE_SUBDOMAINS", "SLAVE ONLY", "PTP VERSION 1 (NOT IN USE)",
		"PTP VERSION 2", "DISALLOW PREFERRED", "PER_PORT_UDELAY_REQUESTS" };

	/*
	 * Modes for advanced config values
	 */
	public static final int UINT32_MODE_FIXED = 0x0000;
	public static final int UINT32_MODE_REBOOT = 0x0001;
	public static final int UINT32_MODE_IMMEDIATE = 0x0002;
	/**
	 * Derived from the last mode, 2 + 1 = 3. A mode added after IMMEDIATE must also be used in
	 * this expression, or the count will be wrong.
	 */
	public static final int NUM_UINT32_MODES = UINT32_MODE_IMMEDIATE + 1;

	/**
	 * Read by UINT32 mode value, with one entry per mode in value order.
	 */
	public static final String[] UINT32_MODE_STRINGS = new String[] { "FIXED", "REBOOT", "IMMEDIATE" };


	/*
	 * sample rate pullup values
	 */
	public static final int SAMPLE_RATE_PULLUP_NONE = 0;

	/**
	 * +4.1667%
	 */
	public static final int SAMPLE_RATE_PULLUP_PLUSFOURPOINTONESIXSIXSEVEN = 1;

	/**
	 * +0.1%
	 */
	public static final int SAMPLE_RATE_PULLUP_PLUSPOINTONE = 2;

	/**
	 * -0.1%
	 */
	public static final int SAMPLE_RATE_PULLUP_MINUSPOINTONE = 3;

	/**
	 * -4%
	 */
	public static final int SAMPLE_RATE_PULLUP_MINUSFOUR = 4;

	/**
	 * Values 0 to 4, with NONE at 0. This count equals the length of SAMPLE_RATE_PULLUP_STRINGS.
	 */
	public static final int NUM_SAMPLE_RATE_PULLUPS = 5;

	/**
	 * Read by pullup value, so "NONE" must stay first at index 0.
	 */
	public static final String[] SAMPLE_RATE_PULLUP_STRINGS = new String[] { "NONE", "+4.1667%", "+0.1%",
		"-0.1%", "-4%" };

	// CONMON_QUAVETOR_CLEAR_CONFIG_MODE_*
	public static final int CLEAR_CONFIG_MODE_INDEX_CLEAR_ALL = 0x0000;
	public static final int CLEAR_CONFIG_MODE_INDEX_KEEP_NETWORK = 0x0001;

	/**
	 * Number of clear config modes and the length of CLEAR_CONFIG_MODE_INDEX_NAMES.
	 */
	public static final int CLEAR_CONFIG_MODE_COUNT = 0x0002;

	/**
	 * Derived by shift: CLEAR_ALL is 1 << 0 = 1 and KEEP_NETWORK is 1 << 1 = 2.
	 */
	public static final int CLEAR_CONFIG_MODE_FLAG_CLEAR_ALL = (1 << CLEAR_CONFIG_MODE_INDEX_CLEAR_ALL);
	public static final int CLEAR_CONFIG_MODE_FLAG_KEEP_NETWORK = (1 << CLEAR_CONFIG_MODE_INDEX_KEEP_NETWORK);

	public static final String[] CLEAR_CONFIG_MODE_INDEX_NAMES = new String[] { "CLEAR_ALL", "KEEP_NETWORK" };

	// Codec parameter types, modes and values.
	public static final int CODEC_INPUT_SENSITVITY__UNKNOWN = 0x0000;

	/**
	 * Values start at 1 because 0 is UNKNOWN. The strings in the trailing comments match
	 * CODEC_INPUT_SENSITVITY_STRINGS at the same index.
	 */
	public static final int CODEC_INPUT_SENSITVITY__PLUS_24_DBU = 0x0001; //"+24dBu"
	public static final int CODEC_INPUT_SENSITVITY__PLUS_4_DBU = 0x0002; //"+4dBu"
	public static final int CODEC_INPUT_SENSITVITY__PLUS_0_DBU = 0x0003; //"+0dBu"
	public static final int CODEC_INPUT_SENSITVITY__0_DBV = 0x0004; //"0dBV"
	public static final int CODEC_INPUT_SENSITVITY__MINUS_10_DBV = 0x0005; //"-10dBV"

	/**
	 * Read by sensitivity value, with "UNKNOWN" at 0. This array is also entry 1 of
	 * CODEC_PARAM_VALUE_NAMES.
	 */
	public static final String[] CODEC_INPUT_SENSITVITY_STRINGS = new String[] { "UNKNOWN", "+24dBu", "+4dBu",
		"+0dBu", "0dBV", "-10dBV" };

	public static final int CODEC_OUTPUT_LEVEL__UNKNOWN = 0x0000;

	/**
	 * Values start at 1 because 0 is UNKNOWN. They match CODEC_OUTPUT_LEVEL_STRINGS at the same
	 * index.
	 */
	public static final int CODEC_OUTPUT_LEVEL__PLUS_18_DBU = 0x0001; //"+18dBu"
	public static final int CODEC_OUTPUT_LEVEL__PLUS_4_DBU = 0x0002; //"+4dBu"
	public static final int CODEC_OUTPUT_LEVEL__PLUS_0_DBU = 0x0003; //"+0dBu"
	public static final int CODEC_OUTPUT_LEVEL__0_DBV = 0x0004; //"0dBV"
	public static final int CODEC_OUTPUT_LEVEL__MINUS_10_DBV = 0x0005; //"-10dBV"

	/**
	 * Read by output level value. This array is also entry 2 of CODEC_PARAM_VALUE_NAMES.
	 */
	public static final String[] CODEC_OUTPUT_LEVEL_STRINGS = new String[] { "UNKNOWN", "+18dBu", "+4dBu",
		"+0dBu", "0dBV", "-10dBV" };

	/**
	 * Codec param types are bytes. A type value indexes both CODEC_PARAM_TYPE_NAMES and
	 * CODEC_PARAM_VALUE_NAMES. For INVALID (0) the value names are an empty array, so no value
	 * lookup succeeds for it.
	 */
	public static final byte CONMON_QUAVETOR_CODEC_PARAM_TYPE__INVALID = 0x0000;

	public static final byte CONMON_QUAVETOR_CODEC_PARAM_TYPE__INPUT_SENSITIVITY = 0x0001;
	public static final byte CONMON_QUAVETOR_CODEC_PARAM_TYPE__OUTPUT_LEVEL = 0x0002;

	public static final String[] CODEC_PARAM_TYPE_NAMES = new String[] { "INVALID", "INPUT_SENSITIVITY",
		"OUTPUT_LEVEL" };

	/**
	 * Codec param modes are bytes and index CODEC_PARAM_MODE_NAMES. GLOBAL is 0.
	 */
	public static final byte CONMON_QUAVETOR_CODEC_PARAM_MODE__GLOBAL = 0x0000;

	public static final byte CONMON_QUAVETOR_CODEC_PARAM_MODE__PER_RX_CHAN_32 = 0x0001;
	public static final byte CONMON_QUAVETOR_CODEC_PARAM_MODE__PER_TX_CHAN_32 = 0x0002;

	public static final String[] CODEC_PARAM_MODE_NAMES = new String[] { "GLOBAL", "PER_RX_CHAN_32",
		"PER_TX_CHAN_32" };

	// value names indexed by codec param type
	public static final String[][] CODEC_PARAM_VALUE_NAMES = new String[][] { { }, CODEC_INPUT_SENSITVITY_STRINGS,
		CODEC_OUTPUT_LEVEL_STRINGS };


	/**
	 * Upgrade states are exact codes with no name array or count constant, so they are compared
	 * for equality.
	 */
	public static final int UPGRADE_STATE_NONE = 0x0000;
	public static final int UPGRADE_STATE_GET_FILE = 0x0001;
	public static final int UPGRADE_STATE_DONE = 0x0002;
	public static final int UPGRADE_STATE_FAIL = 0x0003;
	public static final int UPGRADE_STATE_WRITE = 0x0004;

	public static final int IFSTATS_CAPABILITY_INDEX_UTILIZATION = 0x0000;
	public static final int IFSTATS_CAPABILITY_INDEX_ERRORS = 0x0001;
	public static final int IFSTATS_CAPABILITY_INDEX_CLEAR_ERRORS = 0x0002;

	/**
	 * Number of interface statistics capability indexes and the length of
	 * IFSTATS_CAPABILITY_NAMES.
	 */
	public static final int IFSTATS_NUM_CAPABILITIES = 0x0003;

	/**
	 * Derived by shift: UTILIZATION is 1, ERRORS is 2 and CLEAR_ERRORS is 4.
	 */
	public static final int IFSTATS_CAPABILITY_FLAG_UTILIZATION = (1 << IFSTATS_CAPABILITY_INDEX_UTILIZATION);
	public static final int IFSTATS_CAPABILITY_FLAG_ERRORS = (1 << IFSTATS_CAPABILITY_INDEX_ERRORS);
	public static final int IFSTATS_CAPABILITY_FLAG_CLEAR_ERRORS = (1 << IFSTATS_CAPABILITY_INDEX_CLEAR_ERRORS);

	public static final String[] IFSTATS_CAPABILITY_NAMES = new String[] { "UTILIZATION", "ERRORS", "CLEAR_ERRORS" };

	public static final int EDK_BOARD_REV_OTHER = 0x0000;
	public static final int EDK_BOARD_REV_GREEN = 0x0001;
	public static final int EDK_BOARD_REV_RED = 0x0002;

	/**
	 * Each padding value equals the attenuation in the name as a positive number of dB. For
	 * example, 0x0c = 12 is MINUS12DB and 0x30 = 48 is MINUS48DB. MAX is 0x7f = 127.
	 */
	public static final int EDK_BOARD_OUTPUT_PADDING_0DB = 0x0000;
	public static final int EDK_BOARD_OUTPUT_PADDING_MINUS6DB = 0x0006;
	public static final int EDK_BOARD_OUTPUT_PADDING_MINUS12DB = 0x000c;
	public static final int EDK_BOARD_OUTPUT_PADDING_MINUS24DB = 0x0018;
	public static final int EDK_BOARD_OUTPUT_PADDING_MINUS48DB = 0x0030;
	public static final int EDK_BOARD_OUTPUT_PADDING_MAX = 0x007f;

	/**
	 * Digital input values start at 1, and no constant is defined for 0.
	 */
	public static final int EDK_BOARD_DIGITAL_INPUT_SPDIF = 0x0001;
	public static final int EDK_BOARD_DIGITAL_INPUT_AES = 0x0002;
	public static final int EDK_BOARD_DIGITAL_INPUT_TOSLINK = 0x0003;

	public static final int HAREMOTE_BRIDGE_MODE_ALL = 0x0000;
	public static final int HAREMOTE_BRIDGE_MODE_NONE = 0x0001;
	public static final int HAREMOTE_BRIDGE_MODE_SLOT_DB9 = 0x0002;
	public static final int HAREMOTE_BRIDGE_MODE_NETWORK_SLOT = 0x0003;
	public static final int HAREMOTE_BRIDGE_MODE_NETWORK_DB9 = 0x0004;

	/**
	 * Derived from the last mode, 4 + 1 = 5, which is also the length of
	 * HAREMOTE_BRIDGE_MODE_NAMES. A new mode needs this expression updated.
	 */
	public static final int HAREMOTE_NUM_BRIDGE_MODES = HAREMOTE_BRIDGE_MODE_NETWORK_DB9 + 1;

	/**
	 * Read by bridge mode value, so the order must follow HAREMOTE_BRIDGE_MODE_ALL at 0 through
	 * HAREMOTE_BRIDGE_MODE_NETWORK_DB9 at 4.
	 */
	public static final String[] HAREMOTE_BRIDGE_MODE_NAMES = new String[] { "ALL", "NONE", "SLOT_DB9",
		"NETWORK_SLOT", "NETWORK_DB9" };
}

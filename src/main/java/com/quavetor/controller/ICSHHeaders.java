/*
 * Holds fixed integer ids, one per help topic, that callers pass when asking for the controller's
 * context-sensitive help. The class has only public static final int fields and no methods. Each
 * value is a compile-time constant that Java copies into the code reading it, so changing a value
 * here takes effect only once those callers are recompiled. Every value is distinct, running from
 * 1000 to 1059.
 */
package com.quavetor.controller;

/** Header Id values for getting controller specific context-sensitive help information
 */
public class ICSHHeaders {

	/**
	 * Ids start at 1000. No constant here uses 1001, so the sequence steps from this value
	 * straight to 1002.
	 */
	public static final int ABOUT_DANTE_CONTROLLER = 1000;
	public static final int APPLYING_PRESETS = 1002;
	public static final int AUTOMATIC_NOTIFICATION_OF_DEVICE_ERRORS = 1003;
	public static final int CHANNEL_GROUPS = 1004;
	public static final int CLOCK_STATUS_MONITOR = 1005;
	/**
	 * This id is separate from CLOCK_STATUS_MONITOR above despite the similar name; the two have
	 * their own values, 1005 and 1006.
	 */
	public static final int CLOCK_STATUS_MONITORING = 1006;
	public static final int CLOCK_STATUS_VIEW = 1007;
	public static final int CLOCK_SYNCHRONIZATION = 1008;
	public static final int COMPUTER_CONFIGURATION_CHECKLIST = 1009;
	public static final int CONFIGURING_DANTE_CONTROLLER = 1010;
	public static final int CONTENTS = 1011;
	public static final int DANTE_CONTROL_AND_MONITORING = 1012;
	public static final int DEVICE_CHANNELS = 1013;
	public static final int DEVICE_CONFIG_TAB = 1014;
	public static final int DEVICE_INFO_VIEW = 1015;
	public static final int DEVICE_LIST_FILTERING = 1016;
	public static final int DEVICE_NAMES_AND_CHANNEL_LABELS = 1017;
	public static final int DEVICE_VIEW_TABS = 1018;
	public static final int DEVICE_VIEW = 1019;
	public static final int DIFFERENTIATING_BETWEEN_INPUT_AND_OUTPUT_CHANNELS = 1020;
	public static final int DISCOVERY_AND_AUTO_CONFIGURATION = 1021;
	public static final int DOWNLOADING_DANTE_CONTROLLER = 1022;
	public static final int END_USER_APPLICATIONS = 1023;
	public static final int EVENT_CLASSIFICATION = 1024;
	public static final int EVENTS_VIEW = 1025;
	public static final int FANOUT = 1026;
	public static final int FRONT_PAGE = 1027;
	public static final int GLOBAL_CONFIGURATION = 1028;
	public static final int HA_REMOTE = 1029;
	public static final int INDEX = 1030;
	public static final int INSTALLING_DANTE_CONTROLLER_ON_MAC_OSX = 1031;
	public static final int INSTALLING_DANTE_CONTROLLER_ON_WINDOWS = 1032;
	public static final int LATENCY_TAB = 1033;
	/**
	 * LATENCY and LATENCY_TAB are separate ids, 1034 and 1033, so a caller must pick the one for
	 * the topic it wants.
	 */
	public static final int LATENCY = 1034;
	public static final int MESSAGES_ON_STARTUP = 1035;
	public static final int MINIMUM_SYSTEM_REQUIREMENTS = 1036;
	public static final int MULTICAST_TRANSMIT_FLOW_CONFIGURATION = 1037;
	public static final int NETWORK_CONFIG_TAB = 1038;
	public static final int NETWORK_STATUS_VIEW = 1039;
	public static final int NETWORK_VIEW = 1040;
	public static final int PRESETS = 1041;
	public static final int PTP_SUB_DOMAINS = 1042;
	public static final int RECEIVE_TAB = 1043;
	public static final int ROUTING_AUDIO = 1044;
	public static final int ROUTING_VIEW = 1045;
	public static final int SAVING_PRESETS_2 = 1046;
	public static final int STATUS_BAR = 1047;
	public static final int STATUS_TAB = 1048;
	public static final int SUBSCRIBING_TO_AUDIO_CHANNELS = 1049;
	public static final int SUBSCRIPTION_TOOLTIPS = 1050;
	public static final int TRANSMIT_TAB = 1051;
	public static final int TROUBLESHOOTING_DANTE_IP_ADDRESS_CONFIGURATION = 1052;
	public static final int TROUBLESHOOTING_SWITCH_CONFIGURATION_AND_CABLING = 1053;
	/**
	 * Values jump from 1053 to 1057 here; no constant in this class uses 1054, 1055 or 1056.
	 */
	public static final int UNINSTALLING_DANTE_CONTROLLER = 1057;
	public static final int USING_DANTE_CONTROLLER = 1058;
	/**
	 * This is the highest id in the class. A new topic given a value above 1059 cannot collide
	 * with any constant here.
	 */
	public static final int WHAT_S_NEW = 1059;
}

/*
 * Integer codes and name tables for device issues, address errors, pullup errors and notification
 * types. Each name table is indexed by its group's code values, so the array order must match the
 * constants. For example, ADDRESS_ERROR_STRINGS[ADDRESS_ERROR_DUPLICATE_SUBNETS] is index 3,
 * "DUPLICATE_SUBNETS", and PULLUP_ERROR_STRINGS[PULLUP_ERROR_UNKNOWN_SUBDOMAINS] is index 2,
 * "UNKNOWN_SUBDOMAINS". Any interface that extends or is implemented with this one sees the codes
 * unqualified.
 */
package com.quavetor.health;

public interface IDeviceIssueConstants {
	
	static final int ISSUE_TYPE_ADDRESS_ERROR = 0;
	static final int ISSUE_TYPE_SAFE_MODE = 1;
	static final int ISSUE_TYPE_UPGRADING = 2;
	static final int ISSUE_TYPE_UPGRADE_DONE = 3;
	static final int ISSUE_TYPE_PULLUPS_SUBDOMAIN_ERROR = 4;
	static final int ISSUE_TYPE_UNLICENSED = 5;
	static final int ISSUE_TYPE_CAPABILITY_PARTITION_ERROR = 6;
	static final int ISSUE_TYPE_USER_PARTITION_ERROR = 7;
	static final int ISSUE_TYPE_CONFIG_STORE_ERROR = 8;
	static final int ISSUE_TYPE_SWITCH_PARTITION_ERROR = 9;
	static final int ISSUE_TYPE_FPGA_TYPE_AND_CAP_PARTS_MISMATCH_ERROR = 10;
	static final int ISSUE_TYPE_COUNTERFEIT_MATCH = 11;
	static final int ISSUE_TYPE_SLOW_LINK_SPEED = 12;
	

	static final int ADDRESS_ERROR_RESOLVED_SECONDARY_LL = 0;
	static final int ADDRESS_ERROR_SUBNET_MISMATCH = 1;
	static final int ADDRESS_ERROR_OTHER_INTERFACE = 2;
	static final int ADDRESS_ERROR_DUPLICATE_SUBNETS = 3;
	static final int ADDRESS_ERROR_RESOLVED_SECONDARY_DHCP = 4;
	static final int ADDRESS_ERROR_RESOLVED_PRIMARY_DHCP = 5;
	static final int ADDRESS_ERROR_LINK_LOCAL_SUBNET_MISMATCH_A = 6;
	static final int ADDRESS_ERROR_LINK_LOCAL_SUBNET_MISMATCH_B = 7;
	
	/**
	 * Eight names, one per address error code 0 to 7, in code order.
	 */
	static final String[] ADDRESS_ERROR_STRINGS = new String[] {
		"RESOLVED_SECONDARY_LL", "SUBNET_MISMATCH", "OTHER_INTERFACE", "DUPLICATE_SUBNETS",
		"RESOLVED_SECONDARY_DHCP", "RESOLVED_PRIMARY_DHCP", "LINK_LOCAL_SUBNET_MISMATCH_A", "LINK_LOCAL_SUBNET_MISMATCH_B"
	};
	
	static final int PULLUP_ERROR_MISMATCHED_SUBDOMAINS = 0;
	static final int PULLUP_ERROR_SUBDOMAINS_WHEN_NO_PULLUPS = 1;
	static final int PULLUP_ERROR_UNKNOWN_SUBDOMAINS = 2;
	
	/**
	 * Three names, one per pullup error code 0 to 2, in code order.
	 */
	static final String[] PULLUP_ERROR_STRINGS = new String[] {
		"MISMATCHED_SUBDOMAINS",  "SUBDOMAINS_WHEN_NO_PULLUPS", "UNKNOWN_SUBDOMAINS"
	};
	
	static final int NOTIFICATION_TYPE_ADDRESS_ERROR = 0;
	static final int NOTIFICATION_TYPE_CLOCK_HEALTH_ERROR = 1;
	static final int NOTIFICATION_TYPE_CLOCK_ERROR = 2;
	static final int NOTIFICATION_TYPE_PULLUP_ERROR = 3;
	static final int NOTIFICATION_TYPE_RESOLUTION_ERROR = 4;
	static final int NOTIFICATION_TYPE_TIMEOUT_ERROR = 5;
	static final int NOTIFICATION_TYPE_FANOUT_ERROR = 6;
	static final int NOTIFICATION_TYPE_DEVICE_ERROR = 7;
	static final int NOTIFICATION_TYPE_UNKNOWN_ERROR = 8;
	static final int NOTIFICATION_TYPE_DEVICE_LOCK = 9;
}

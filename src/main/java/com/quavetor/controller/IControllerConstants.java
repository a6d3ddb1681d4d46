package com.quavetor.controller;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.gui.dante.IDanteSwingConstants;

/**
 * Constants file for Dante Controller app.
 */
public interface IControllerConstants extends IDanteConstants, IDanteSwingConstants {
	/** Property key for the location(s) of resources. */
	public static final String PROP_RESOURCES_PATH = "dc.resources.path";
	/** Property key for the location of image resources. */
	public static final String PROP_IMAGE_RESOURCE_PATH = "dc.images.path";
	/** Prefix used for log files */
	public static final String LOG_EVENTS_FILENAME_PREFIX = "DanteController-";
	/** Prefix used for internal debug log files */
	public static final String LOG_DEBUG_FILENAME_PREFIX = "DanteController-internal-";
	/** Prefix used for agent internal log files */
	public static final String LOG_AGENT_FILENAME_PREFIX = "DanteController-agent-";
	/** Prefix used for translator internal log files */
	public static final String LOG_TRANSLATOR_FILENAME_PREFIX = "DanteController-gateway-";
	/** Prefix used for native library internal log files */
	public static final String LOG_JNI_FILENAME_PREFIX = "DanteController-jni-";
	/** Prefix used for conmon server internal log files */
	public static final String LOG_CONMON_SERVER_FILENAME_PREFIX = "DanteController-conmon-";
	/** Suffix used for log files */
	public static final String LOG_FILENAME_SUFFIX = ".log";
	/** Number of days to keep log files. */
	public static final int LOG_STORAGE_DAYS = 7;
	/** Saved preference key. */
	public static final String PREFERENCE_GLOBAL_INTERFACE_CONFIGURATION = "GLOBAL_INTERFACE_CONFIGURATION";
	/** Last used directory preference key. */
	public static final String PREFERENCE_LAST_PRESET_DIRECTORY = "LAST_PRESET_DIRECTORY";
	/** Tx locked subscriptions warning preference key. */
	public static final String PREFERENCE_WARN_TX_LOCKED_SUBSCRIPTIONS = "WARN_TX_LOCKED_SUBSCRIPTIONS";
	/** Remember which domain control mode was used last. */
	public static final String PREFERENCE_LAST_DOMAIN_MODE = "LAST_DOMAIN_MODE";
	/** Remember what address was used for manual domain control. */
	public static final String PREFERENCE_LAST_DOMAIN_MANUAL_ADDRESS = "LAST_DOMAIN_MANUAL_ADDRESS";
	/** Remember what user name was used for DDM domain control. */
	public static final String PREFERENCE_LAST_DOMAIN_DDM_USERNAME = "LAST_DOMAIN_DDM_USERNAME";
	/** Remember whether Clock Monitoring was turned on. */
	public static final String PREFERENCE_TURN_ON_CLOCK_MONITORING = "TURN_ON_CLOCK_MONITORING";
	/** Remember whether Channel Grouping was turned on. */
	public static final String PREFERENCE_TURN_ON_CHANNEL_GROUPS = "TURN_ON_CHANNEL_GROUPS";
	/** Remember whether advanced filters are shown. */
	public static final String PREFERENCE_SHOW_FILTER_PANE = "SHOW_FILTER_PANE";
	/** Language preference key. */
	public static final String PREFERENCE_LANGUAGE = "LANGUAGE";
	/** Theme preference key. */
	public static final String PREFERENCE_THEME = "THEME";
	/** UI scale preference key. */
	public static final String PREFERENCE_UI_SCALE = "UI_SCALE";
	/** Swapped grid view preference key. */
	public static final String PREFERENCE_SWAP_GRID_VIEW_AXES = "SWAP_GRID_VIEW_AXES";
	/** Beta program preference key. */
	public static final String PREFERENCE_BETA_PROGRAM = "BETA_PROGRAM";

	/** Image resource package. */
	public static final String IMAGES_PACKAGE = "images";

	/** Default resource locations. */
	public static final String[] DEFAULT_RESOURCE_LOCATIONS = { null, "res", "controller/res", "../controller/controller/res", "../../controller/controller/res", "dante/res" };
	/** HelpSet file name. */
	public static final String HELPSET_NAME = "controller.hs";
	/** Default HelpSet file locations. */
	public static final String[] HELPSET_LOCATIONS = { "help", "controller/help" };
	/** Image key. */
	public static final String IMAGE_HELP_UI = "HELP_UI";
	/** Image key. */
	public static final String LOGO_DANTE_110 = "LOGO_DANTE_110";
	/** Image key. */
	public static final String LOGO_MATRIX_TICK_16 = "LOGO_MATRIX_TICK_16";
	/** Image key. */
	public static final String LOGO_MATRIX_TICK_32 = "LOGO_MATRIX_TICK_32";
	/** Image key. */
	public static final String LOGO_MATRIX_TICK_48 = "LOGO_MATRIX_TICK_48";
	/** Image key. */
	public static final String LOGO_MATRIX_64 = "LOGO_MATRIX_64";
	/** Image key. */
	public static final String ABOUT_LOGO = "ABOUT_LOGO";
	/** Image key. */
	public static final String IMAGE_HELP_20 = "HELP_20";
	/** Image key. */
	public static final String IMAGE_REFRESH_20 = "REFRESH_20";
	/** Image key. */
	public static final String IMAGE_OPEN_20 = "OPEN_20";
	/** Image key. */
	public static final String IMAGE_SAVE_20 = "SAVE_20";
	/** Image key. */
	public static final String IMAGE_CLOCK_MONITORING_OFF_20 = "CLOCK_MONITORING_OFF_20";
	/** Image key. */
	public static final String IMAGE_CLOCK_MONITORING_ON_20 = "CLOCK_MONITORING_ON_20";
	/** Image key. */
	public static final String IMAGE_CHANNEL_GROUPING_ON_20 = "CHANNEL_GROUPING_ON_20";
	/** Image key. */
	public static final String IMAGE_CHANNEL_GROUPING_OFF_20 = "CHANNEL_GROUPING_OFF_20";
	/** Image key. */
	public static final String IMAGE_IDENTIFY_20 = "IDENTIFY_20";
	/** Image key. */
	public static final String IMAGE_TOOLS_20 = "TOOLS_20";
	/** Image key. */
	public static final String IMAGE_INTERFACE_20 = "INTERFACE_20";
	/** Image key. */
	public static final String IMAGE_RX_22 = "RX_22";
	/** Image key. */
	public static final String IMAGE_DEVICES_22 = "DEVICES_22";
	/** Image key. */
	public static final String IMAGE_MULTICAST_24 = "MULTICAST_24";
	/** Image key. */
	public static final String IMAGE_DOMAINS_20 = "DOMAINS_20";
	/** Image key. */
	public static final String IMAGE_FUM_20 = "FUM_20";
	/** Image key. */
	public static final String IMAGE_FUM_FW_AVAILABLE_20 = "FUM_FIRMWARE_AVAILABLE_20";
	/** Image key. */
	public static final String IMAGE_IFE_20 = "IFE_20";
	/** Image key. */
	public static final String IMAGE_IFE_AVAILABLE_20 = "IFE_AVAILABLE_20";
	/** Image key. */
	public static final String IMAGE_HELP_16 = "HELP_16";
	/** Image key. */
	public static final String IMAGE_REFRESH_16 = "REFRESH_16";
	/** Image key. */
	public static final String IMAGE_OPEN_16 = "OPEN_16";
	/** Image key. */
	public static final String IMAGE_SAVE_16 = "SAVE_16";
	/** Image key. */
	public static final String IMAGE_CONFIG_16 = "CONFIG_16";
	/** Image key. */
	public static final String IMAGE_IDENTIFY_16 = "IDENTIFY_16";
	/** Image key. */
	public static final String IMAGE_UNICAST_RX = "UNICAST_RX";
	/** Image key. */
	public static final String IMAGE_MULTICAST_RX = "MULTICAST_RX";
	/** Image key. */
	public static final String IMAGE_MULTICAST_16 = "MULTICAST_16";
	/** Image key. */
	public static final String IMAGE_FUM_16 = "FUM_16";
	/** Image key. */
	public static final String IMAGE_IFE_16 = "IFE_16";
	/** Image key. */
	public static final String IMAGE_INTERFACE_16 = "INTERFACE_16";

	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_CONNECTED_16 = "SUBSCRIPTION_SUMMARY_CONNECTED_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_IN_PROGRESS_16 = "SUBSCRIPTION_SUMMARY_IN_PROGRESS_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_WARNING_16 = "SUBSCRIPTION_SUMMARY_WARNING_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_ERROR_16 = "SUBSCRIPTION_SUMMARY_ERROR_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_INITIATING_16 = "SUBSCRIPTION_SUMMARY_INITIATING_16";

	/** Image key. */
	public static final String IMAGE_METERING_OK_16 = "METERING_OK_16";
	/** Image key. */
	public static final String IMAGE_METERING_ERROR_16 = "METERING_ERROR_16";
	/** Image key. */
	public static final String IMAGE_METERING_DEFAULT_16 = "METERING_DEFAULT_16";
	/** Image key. */
	public static final String IMAGE_METERING_MUTE_16 = "METERING_MUTE_16";
	/** Image key. */
	public static final String IMAGE_SIGNAL_STATUS_OK = "SIGNAL_MIDDLE_OK";
	/** Image key. */
	public static final String IMAGE_SIGNAL_STATUS_ERROR = "SIGNAL_MIDDLE_ERROR";
	/** Image key. */
	public static final String IMAGE_SIGNAL_STATUS_ENCRYPTED = "SIGNAL_MIDDLE_ENCRYPTED";

	/** Image key. */
	public static final String IMAGE_SIGNAL_OK = "SIGNAL_OK";
	/** Image key. */
	public static final String IMAGE_SIGNAL_NO_SIGNAL = "SIGNAL_NO_SIGNAL";
	/** Image key. */
	public static final String IMAGE_SIGNAL_SILENCE = "SIGNAL_SILENCE";
	/** Image key. */
	public static final String IMAGE_SIGNAL_MUTED = "SIGNAL_MUTED";
	/** Image key. */
	public static final String IMAGE_SIGNAL_ERROR = "SIGNAL_ERROR";
	/** Image key. */
	public static final String IMAGE_SIGNAL_EXT_NONE = "SIGNAL_EXT_NONE";
	/** Image key. */
	public static final String IMAGE_SIGNAL_EXT_READY = "SIGNAL_EXT_READY";
	/** Image key. */
	public static final String IMAGE_SIGNAL_EXT_ERROR = "SIGNAL_EXT_ERROR";
	/** Image key. */
	public static final String IMAGE_DATA_STATUS_NONE_PENDING = "DATA_STATUS_NONE_PENDING";
	/** Image key. */
	public static final String IMAGE_DATA_STATUS_ACTIVE = "DATA_STATUS_ACTIVE";
	/** Image key. */
	public static final String IMAGE_DATA_STATUS_ERROR = "DATA_STATUS_ERROR";

	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_CONNECTED_OVERLAY_16 = "SUBSCRIPTION_SUMMARY_CONNECTED_OVERLAY_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_IN_PROGRESS_OVERLAY_16 = "SUBSCRIPTION_SUMMARY_IN_PROGRESS_OVERLAY_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_WARNING_OVERLAY_16 = "SUBSCRIPTION_SUMMARY_WARNING_OVERLAY_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_ERROR_OVERLAY_16 = "SUBSCRIPTION_SUMMARY_ERROR_OVERLAY_16";
	/** Image key. */
	public static final String IMAGE_SUBSCRIPTION_SUMMARY_INITIATING_OVERLAY_16 = "SUBSCRIPTION_SUMMARY_INITIATING_OVERLAY_16";

	/** Image key. */
	public static final String IMAGE_LED_GREY_CIRCLE_24 = "LED_GREY_CIRCLE_24";
	/** Image key. */
	public static final String IMAGE_LED_GREEN_CIRCLE_24 = "LED_GREEN_CIRCLE_24";
	/** Image key. */
	public static final String IMAGE_LED_AMBER_CIRCLE_24 = "LED_AMBER_CIRCLE_24";
	/** Image key. */
	public static final String IMAGE_LED_RED_CIRCLE_24 = "LED_RED_CIRCLE_24";
	/** Image key. */
	public static final String IMAGE_LED_BLACK_CIRCLE_24 = "LED_BLACK_CIRCLE_24";
	/** Image key. */
	public static final String IMAGE_LED_GREY_SQUARE_24 = "LED_GREY_SQUARE_24";
	/** Image key. */
	public static final String IMAGE_LED_GREEN_SQUARE_24 = "LED_GREEN_SQUARE_24";
	/** Image key. */
	public static final String IMAGE_LED_AMBER_SQUARE_24 = "LED_AMBER_SQUARE_24";
	/** Image key. */
	public static final String IMAGE_LED_RED_SQUARE_24 = "LED_RED_SQUARE_24";
	/** Image key. */
	public static final String IMAGE_LED_BLACK_SQUARE_24 = "LED_BLACK_SQUARE_24";
	/** Image key. */
	public static final String IMAGE_HELP_32 = "HELP_32";
	/** Image key. */
	public static final String IMAGE_ERROR_32 = "ERROR_32";
	/** Image key. */
	public static final String IMAGE_WARNING_32 = "WARNING_32";
	/** Image key. */
	public static final String IMAGE_INFORMATION_32 = "INFORMATION_32";
	/** Image key. */
	public static final String IMAGE_LINK_UNAVAIL_ETHERNET_64 = "LINK_UNAVAIL_OK_64";
	/** Image key. */
	public static final String IMAGE_LINK_DOWN_ETHERNET_64 = "LINK_DOWN_ETHERNET_64";
	/** Image key. */
	public static final String IMAGE_LINK_ERROR_ETHERNET_64 = "LINK_ERROR_ETHERNET_64";
	/** Image key. */
	public static final String IMAGE_LINK_OK_ETHERNET_10M_64 = "LINK_OK_ETHERNET_10M_64";
	/** Image key. */
	public static final String IMAGE_LINK_OK_ETHERNET_100M_64 = "LINK_OK_ETHERNET_100M_64";
	/** Image key. */
	public static final String IMAGE_LINK_OK_ETHERNET_1G_64 = "LINK_OK_ETHERNET_1G_64";
	/** Image key. */
	public static final String IMAGE_LINK_OK_ETHERNET_10G_64 = "LINK_OK_ETHERNET_10G_64";
	/** Image key. */
	public static final String IMAGE_LINK_DOWN_WIRELESS_64 = "LINK_DOWN_WIRELESS_64";
	/** Image key. */
	public static final String IMAGE_LINK_ERROR_WIRELESS_64 = "LINK_ERROR_WIRELESS_64";
	/** Image key. */
	public static final String IMAGE_LINK_OK_WIRELESS_64 = "LINK_OK_WIRELESS_64";
	/** Image key. */
	public static final String IMAGE_LINK_DOWN_VIRTUAL_64 = "LINK_DOWN_VIRTUAL_64";
	/** Image key. */
	public static final String IMAGE_LINK_ERROR_VIRTUAL_64 = "LINK_ERROR_VIRTUAL_64";
	/** Image key. */
	public static final String IMAGE_LINK_OK_VIRTUAL_64 = "LINK_OK_VIRTUAL_64";

	/** Image key. */
	public static final String IMAGE_LOCKED_16 = "LOCK_16";
	/** Image key. */
	public static final String IMAGE_UNLOCKED_16 = "UNLOCK_16";
	/** Image key. */
	public static final String IMAGE_PIN_OK_30 = "TICK_30";
	/** Image key. */
	public static final String IMAGE_PIN_NOT_OK_30 = "CROSS_30";
	/** Image key. */
	public static final String IMAGE_LOCKED_GRID_STATUS = "LOCKED_GRID_STATUS";
	/** Image key. */
	public static final String IMAGE_MEDIA_AUDIO = "MEDIA_AUDIO";
	/** Image key. */
	public static final String IMAGE_MEDIA_VIDEO = "MEDIA_VIDEO";
	/** Image key. */
	public static final String IMAGE_MEDIA_ANCIL = "MEDIA_ANCIL";
	/** Image key. */
	public static final String IMAGE_FILTER_ON = "FILTER_ON";
	/** Image key. */
	public static final String IMAGE_FILTER_OFF = "FILTER_OFF";
	/** Image key. */
	public static final String IMAGE_DDM_USER_16 = "DDM_USER_16";
	/** Image key. */
	public static final String IMAGE_HIDDEN_DEVICES_16 = "HIDDEN_DEVICES_16";
	/** Image key. */
	public static final String IMAGE_ACTIVATOR_LOGO_50 = "ACTIVATOR_LOGO_50";
	/** Image key. */
	public static final String IMAGE_ENCRYPTION_SUPPORTED_DEVICE = "ENCRYPTION_SUPPORTED_DEVICE";
	/** Image key. */
	public static final String IMAGE_TX_CHANNEL_ENCRYPTED = "TX_CHANNEL_ENCRYPTED";

	/** Image key. */
	public static final String IMAGE_INFO_12 = "INFO_12";
	/** Image key. */
	public static final String IMAGE_SPINNER = "SPINNER";

	/** Image key. */
	public static final String IMAGE_OK_RECTANGLE = "OK_RECTANGLE";
	/** Image key. */
	public static final String IMAGE_WARNING_RECTANGLE = "WARNING_RECTANGLE";
	/** Image key. */
	public static final String IMAGE_PENDING_RECTANGLE = "PENDING_RECTANGLE";
	/** Image key. */
	public static final String IMAGE_ERROR_RECTANGLE = "ERROR_RECTANGLE";
	/** Image key. */
	public static final String IMAGE_INITIATING_RECTANGLE = "INITIATING_RECTANGLE";
	/** Image key. */
	public static final String IMAGE_ENCRYPTED_OK_RECTANGLE = "ENCRYPTED_OK_RECTANGLE";
	/** Image key. */
	public static final String IMAGE_ENCRYPTED_OK_CIRCLE = "ENCRYPTED_OK_CIRCLE";

	/** Image key. */
	public static final String IMAGE_EXPANDER_OUTER_COLLAPSED = "EXPANDER_OUTER_COLLAPSED";
	/** Image key. */
	public static final String IMAGE_EXPANDER_OUTER_EXPANDED = "EXPANDER_OUTER_EXPANDED";
	/** Image key. */
	public static final String IMAGE_EXPANDER_OUTER_EXPANDED_VERTICAL = "EXPANDER_OUTER_EXPANDED_VERTICAL";
	/** Image key. */
	public static final String IMAGE_EXPANDER_INNER_COLLAPSED = "EXPANDER_INNER_COLLAPSED";
	/** Image key. */
	public static final String IMAGE_EXPANDER_INNER_EXPANDED = "EXPANDER_INNER_EXPANDED";
	/** Image key. */
	public static final String IMAGE_EXPANDER_INNER_EXPANDED_VERTICAL = "EXPANDER_INNER_EXPANDED_VERTICAL";
	/** Image key. */
	public static final String IMAGE_EXPANDER_GRID_COLLAPSED = "EXPANDER_GRID_COLLAPSED";
	/** Image key. */
	public static final String IMAGE_EXPANDER_GRID_EXPANDED = "EXPANDER_GRID_EXPANDED";

	/** image key. */
	public static final String IMAGE_CLEAR_ALL = "IMAGE_CLEAR_ALL";
	/** image key. */
	public static final String IMAGE_HELP_18 = "HELP_18";
	/** image key. */
	public static final String IMAGE_HELP_36 = "HELP_36";
	/** image key. */
	public static final String IMAGE_SEARCH = "SEARCH";
	/** image key. */
	public static final String IMAGE_SERVER = "SERVER";
	/** image key. */
	public static final String IMAGE_USERNAME = "USERNAME";
	/** image key. */
	public static final String IMAGE_PASSWORD = "PASSWORD";

	/* Images. */
	/** Map key */
	public static final String IMAGES_SUBSCRIPTION_SUMMARY_16_KEY = "SUBSCRIPTION_SUMMARY_16";
	/** Image keys. */
	public static final String[] IMAGES_SUBSCRIPTION_SUMMARY_16_VALUES =
			new String[] { IMAGE_SUBSCRIPTION_SUMMARY_CONNECTED_16,
					IMAGE_SUBSCRIPTION_SUMMARY_IN_PROGRESS_16,
					IMAGE_SUBSCRIPTION_SUMMARY_WARNING_16,
					IMAGE_SUBSCRIPTION_SUMMARY_ERROR_16,
					IMAGE_SUBSCRIPTION_SUMMARY_INITIATING_16,
					IMAGE_OK_RECTANGLE,
					IMAGE_PENDING_RECTANGLE,
					IMAGE_WARNING_RECTANGLE,
					IMAGE_ERROR_RECTANGLE,
					IMAGE_INITIATING_RECTANGLE,
					IMAGE_ENCRYPTED_OK_RECTANGLE,
					IMAGE_ENCRYPTED_OK_CIRCLE
	};
	/** Map key */
	public static final String IMAGES_LED_STATUS_24_KEY = "LED_STATUS_24";
	/** Image keys. */
	public static final String[] IMAGES_LED_STATUS_24_IMAGES =
			new String[] { IMAGE_LED_GREY_SQUARE_24,
					IMAGE_LED_GREEN_SQUARE_24,
					IMAGE_LED_AMBER_SQUARE_24,
					IMAGE_LED_RED_SQUARE_24,
					IMAGE_LED_BLACK_SQUARE_24
	};
	/** Map key */
	public static final String LOGO_MATRIX_TICK_ALL_KEY = "LOGO_MATRIX_TICK_ALL";
	/** Image keys. */
	public static final String[] LOGO_MATRIX_TICK_ALL_IMAGES =
			new String[] { LOGO_MATRIX_TICK_48,
					LOGO_MATRIX_TICK_32,
					LOGO_MATRIX_TICK_16
	};

	/** Resources details. */
	public static final String[][] IMAGES_FILES = new String[][] {
			{ LOGO_DANTE_110, "dante_logo_110.png" },
			{ IMAGE_INFO_12, "info12.png" },
			{ IMAGE_SUBSCRIPTION_SUMMARY_CONNECTED_16, "ok_circle.png" },
			{ IMAGE_SUBSCRIPTION_SUMMARY_IN_PROGRESS_16, "pending_circle.png" },
			{ IMAGE_SUBSCRIPTION_SUMMARY_WARNING_16, "warning_circle.png" },
			{ IMAGE_SUBSCRIPTION_SUMMARY_ERROR_16, "error_circle.png" },
			{ IMAGE_SUBSCRIPTION_SUMMARY_INITIATING_16, "initiating_circle.png" },
			{ IMAGE_OK_RECTANGLE, "ok_rectangle.png" },
			{ IMAGE_PENDING_RECTANGLE, "pending_rectangle.png" },
			{ IMAGE_WARNING_RECTANGLE, "warning_rectangle.png" },
			{ IMAGE_ERROR_RECTANGLE, "error_rectangle.png" },
			{ IMAGE_INITIATING_RECTANGLE, "initiating_rectangle.png" },
			{ IMAGE_ENCRYPTED_OK_RECTANGLE, "encrypted_ok_rectangle.png" },
			{ IMAGE_ENCRYPTED_OK_CIRCLE, "encrypted_ok_circle.png" },
			{ IMAGE_UNICAST_RX, "unicast_rx.png" },
			{ IMAGE_MULTICAST_RX, "multicast_rx.png" },
			{ IMAGE_METERING_OK_16, "metering_ok.png" },
			{ IMAGE_METERING_ERROR_16, "metering_error.png" },
			{ IMAGE_METERING_DEFAULT_16, "metering_default.png" },
			{ IMAGE_SIGNAL_STATUS_OK, "signal-middle-ok.png" },
			{ IMAGE_SIGNAL_STATUS_ERROR, "signal-middle-error.png" },
			{ IMAGE_SIGNAL_STATUS_ENCRYPTED, "signal-middle-encrypted.png" },
			{ IMAGE_SIGNAL_OK, "metering_ok.png" },
			{ IMAGE_SIGNAL_NO_SIGNAL, "signal-not-available.png" },
			{ IMAGE_SIGNAL_SILENCE, "metering_default.png" },
			{ IMAGE_SIGNAL_MUTED, "metering_mute.png" },
			{ IMAGE_SIGNAL_ERROR, "signal-error.png" },
			{ IMAGE_SIGNAL_EXT_NONE, "signal-ext-none.png" },
			{ IMAGE_SIGNAL_EXT_READY, "signal-ext-ready.png" },
			{ IMAGE_SIGNAL_EXT_ERROR, "signal-ext-error.png" },
			{ IMAGE_DATA_STATUS_NONE_PENDING, "data-status-warning.png" },
			{ IMAGE_DATA_STATUS_ACTIVE, "data-status-active.png" },
			{ IMAGE_DATA_STATUS_ERROR, "data-status-error.png" },
			{ IMAGE_LED_GREY_SQUARE_24, "led_grey_square.png" },
			{ IMAGE_LED_GREEN_SQUARE_24, "led_green_square.png" },
			{ IMAGE_LED_AMBER_SQUARE_24, "led_amber_square.png" },
			{ IMAGE_LED_RED_SQUARE_24, "led_red_square.png" },
			{ IMAGE_LED_BLACK_SQUARE_24, "led_black_square.png" },
			{ IMAGE_MULTICAST_16, "multicast16.png" },
			{ IMAGE_MULTICAST_24, "multicast24.png" },
			{ IMAGE_RX_22, "rx22.png" },
			{ IMAGE_DEVICES_22, "devices22.png" },
			{ IMAGE_REFRESH_20, "refresh20.png" },
			{ IMAGE_OPEN_20, "open20.png" },
			{ IMAGE_SAVE_20, "save20.png" },
			{ IMAGE_IDENTIFY_20, "identify20.png" },
			{ IMAGE_INTERFACE_20, "interface20.png" },
			{ IMAGE_TOOLS_20, "tools20.png" },
			{ IMAGE_CLOCK_MONITORING_OFF_20, "clock_monitoring_off.png" },
			{ IMAGE_CLOCK_MONITORING_ON_20, "clock_monitoring_on.png" },
			{ IMAGE_CHANNEL_GROUPING_OFF_20, "chan_groups_off.png" },
			{ IMAGE_CHANNEL_GROUPING_ON_20, "chan_groups_on.png" },
			{ IMAGE_FUM_20, "fum_button20.png" },
			{ IMAGE_FUM_FW_AVAILABLE_20, "fum_button_fw_available20.png" },
			{ IMAGE_DOMAINS_20, "domains20.png" },
			{ IMAGE_IFE_20, "ife_button20.png" },
			{ IMAGE_IFE_AVAILABLE_20, "ife_button_available20.png" },
			{ IMAGE_OPEN_16, "open16.png" },
			{ IMAGE_SAVE_16, "save16.png" },
			{ IMAGE_REFRESH_16, "refresh16.png" },
			{ IMAGE_INFORMATION_32, "information32.png" },
			{ IMAGE_WARNING_32, "warning32.png" },
			{ IMAGE_ERROR_32, "error32.png" },
			{ IMAGE_FUM_16, "fum_button16.png" },
			{ IMAGE_IDENTIFY_16, "identify16.png" },
			{ IMAGE_INTERFACE_16, "interface16.png" },
			{ IMAGE_IFE_16, "ife_button16.png" },
			{ IMAGE_LOCKED_16, "lock_on.png" },
			{ IMAGE_UNLOCKED_16, "lock_off.png" },
			{ IMAGE_PIN_OK_30, "device_lock_tick_icon.png" },
			{ IMAGE_PIN_NOT_OK_30, "device_lock_cross_icon.png" },
			{ IMAGE_LOCKED_GRID_STATUS, "padlock_tiny.png" },
			{ IMAGE_MEDIA_AUDIO, "media_audio.png" },
			{ IMAGE_MEDIA_VIDEO, "media_video.png" },
			{ IMAGE_MEDIA_ANCIL, "media_ancil.png" },
			{ IMAGE_FILTER_ON, "filter_on.png" },
			{ IMAGE_FILTER_OFF, "filter_off.png" },
			{ IMAGE_DDM_USER_16, "ddm_user_small.png" },
			{ IMAGE_HIDDEN_DEVICES_16, "hat2.png" },
			{ ABOUT_LOGO, "about_icon.png" },
			{ IMAGE_ACTIVATOR_LOGO_50, "activator_logo.png" },
			{ IMAGE_ENCRYPTION_SUPPORTED_DEVICE, "encrypted_capable_rectangle.png" },
			{ IMAGE_TX_CHANNEL_ENCRYPTED, "tx_channel_encrypted_round.png" },
			{ IMAGE_EXPANDER_OUTER_COLLAPSED, "expander_inner_collapsed.png" },
			{ IMAGE_EXPANDER_OUTER_EXPANDED, "expander_inner_expanded.png" },
			{ IMAGE_EXPANDER_OUTER_EXPANDED_VERTICAL, "expander_inner_expanded_vertical.png" },
			{ IMAGE_EXPANDER_INNER_COLLAPSED, "expander_inner_collapsed.png" },
			{ IMAGE_EXPANDER_INNER_EXPANDED, "expander_inner_expanded.png" },
			{ IMAGE_EXPANDER_INNER_EXPANDED_VERTICAL, "expander_inner_expanded_vertical.png" },
			{ IMAGE_EXPANDER_GRID_COLLAPSED, "expander_grid_collapsed.png" },
			{ IMAGE_EXPANDER_GRID_EXPANDED, "expander_grid_expanded.png" },
			{ IMAGE_CLEAR_ALL, "clear_all.png" },
			{ IMAGE_HELP_18, "help.png" },
			{ IMAGE_HELP_36, "help36.png" },
			{ IMAGE_SEARCH, "search.png" },
			{ IMAGE_SERVER, "server.png" },
			{ IMAGE_USERNAME, "username.png" },
			{ IMAGE_PASSWORD, "password.png" },
	};
	/** Resources details. */
	public static final String[][] ANIMATED_ICON_FILES = new String[][] {
			{ IMAGE_SPINNER, "spinner.gif" }
	};
	/** Image key and file. */
	public static final String[][] GEN_FILES = new String[][] {
			{ LOGO_MATRIX_TICK_16, "dpi22_5_matrix_tick.png" },
			{ LOGO_MATRIX_TICK_32, "dpi45_matrix_tick.png" },
			{ LOGO_MATRIX_TICK_48, "dpi67_50_matrix_tick.png" },
			{ IMAGE_LINK_UNAVAIL_ETHERNET_64, "dpi90-ethernet-unavail.png" },
			{ IMAGE_LINK_DOWN_ETHERNET_64, "dpi90_ethernet_nc.png" },
			{ IMAGE_LINK_ERROR_ETHERNET_64, "dpi90_ethernet_badness.png" },
			{ IMAGE_LINK_OK_ETHERNET_10M_64, "dpi90-ethernet-10m.png" },
			{ IMAGE_LINK_OK_ETHERNET_100M_64, "dpi90_ethernet_100m.png" },
			{ IMAGE_LINK_OK_ETHERNET_1G_64, "dpi90_ethernet_1g.png" },
			{ IMAGE_LINK_OK_ETHERNET_10G_64, "dpi90_ethernet_10g.png" },
			{ IMAGE_LINK_DOWN_WIRELESS_64, "dpi90_wireless_nc.png" },
			{ IMAGE_LINK_ERROR_WIRELESS_64, "dpi90_wireless_badness.png" },
			{ IMAGE_LINK_OK_WIRELESS_64, "dpi90_wireless.png" },
			{ IMAGE_LINK_DOWN_VIRTUAL_64, "dpi90_virtual_nc.png" },
			{ IMAGE_LINK_ERROR_VIRTUAL_64, "dpi90_virtual_badness.png" },
			{ IMAGE_LINK_OK_VIRTUAL_64, "dpi90_virtual.png" }
	};

	/** UI manager icon details. */
	public static final String[][] UI_ICON_INFO = new String[][] { 
			{ IMAGE_HELP_UI, "OptionPane.questionIcon" }
	};
	/** Resize image. */
	public static final ResizeInfo[] RESIZE_INFO = new ResizeInfo[] { 
			new ResizeInfo(IMAGE_HELP_UI, IMAGE_HELP_32, 32, -1),
			new ResizeInfo(IMAGE_HELP_UI, IMAGE_HELP_20, 20, -1),
			new ResizeInfo(IMAGE_HELP_UI, IMAGE_HELP_16, 16, -1)
	};


	/** Source image key, target image key and target size of a resized image. */
	public static class ResizeInfo{
		/**
		 * Image key of the image to scale. In RESIZE_INFO every entry uses IMAGE_HELP_UI. No file
		 * table lists that key; UI_ICON_INFO ties it to Swing's "OptionPane.questionIcon" instead.
		 */
		public final String mFrom;
		/**
		 * Key the scaled copy is stored under. The targets in RESIZE_INFO (HELP_32, HELP_20,
		 * HELP_16) have no row in IMAGES_FILES or GEN_FILES, so these entries are the only place
		 * those keys get an image. Renaming one here leaves its constant without a source.
		 */
		public final String mTo;
		/**
		 * Target width in pixels. The RESIZE_INFO entries use 32, 20 and 16, matching the size
		 * suffix on each target key.
		 */
		public final int mWidth;
		/**
		 * Target height. Every RESIZE_INFO entry passes -1 here, so only the width is given as a
		 * real size.
		 */
		public final int mHeight;

		/**
		 * The constructor stores its arguments as given, with no null or range check. A null key
		 * or a negative size reaches whatever reads the entry unchanged. The fields are final, so
		 * an entry cannot change after it is built.
		 */
		public ResizeInfo(String from, String to, int width, int height) {
			mFrom = from;
			mTo = to;
			mWidth = width;
			mHeight = height;
		}
	}

	/** "What's New" HelpSet target. */
	public static final String HELP_CONTROLLER_WHATSNEW = "controller.whatsnew";
	/** "Interfaces" HelpSet target. */
	public static final String HELP_CONTROLLER_INTERFACES = "controller.interfaces";
	/** "Events" HelpSet target. */
	public static final String HELP_CONTROLLER_EVENTS = "controller.events";
	/** "Presets" HelpSet target. */
	public static final String HELP_CONTROLLER_PRESETS = "controller.presets";
	/** "Getting Help" HelpSet target. */
	public static final String HELP_CONTROLLER_GETTINGHELP = "controller.gettinghelp";
	/** "Discovery" HelpSet target. */
	public static final String HELP_DANTE_DISCOVERY = "dante.discovery";
	/** "Labelling" HelpSet target. */
	public static final String HELP_DANTE_LABELLING = "dante.labelling";
	/** "Routing" HelpSet target. */
	public static final String HELP_DANTE_ROUTING = "dante.routing";
	/** "Clocking" HelpSet target. */
	public static final String HELP_DANTE_CLOCKING = "dante.clocking";
	/** "Latency" HelpSet target. */
	public static final String HELP_DANTE_LATENCY = "dante.latency";
	/** "ConMon" HelpSet target. */
	public static final String HELP_DANTE_CONMON = "dante.conmon";
	/** "Overview" HelpSet target. */
	public static final String HELP_NETWORK_OVERVIEW = "network.overview";
	/** "Devices grid" HelpSet target. */
	public static final String HELP_NETWORK_GRIDDEVICES = "network.griddevices";
	/** "Channels grid" HelpSet target. */
	public static final String HELP_NETWORK_GRIDCHANNELS = "network.gridchannels";
	/** "Routing grid" HelpSet target. */
	public static final String HELP_NETWORK_GRIDROUTING = "network.gridrouting";
	/** "Refresh" HelpSet target. */
	public static final String HELP_NETWORK_REFRESH = "network.refresh";
	/** "Master Clock" HelpSet target. */
	public static final String HELP_NETWORK_MASTERCLOCK = "network.masterclock";
	/** "Device Status" HelpSet target. */
	public static final String HELP_NETWORK_DEVICESTATUS = "network.devicestatus";
	/** "Clock Status" HelpSet target. */
	public static final String HELP_NETWORK_CLOCKSTATUS = "network.clockstatus";
	/** "Device Errors" HelpSet target. */
	public static final String HELP_NETWORK_DEVICEERRORS = "network.deviceerrors";
	/** "Overview" HelpSet target. */
	public static final String HELP_DEVICE_OVERVIEW = "device.overview";
	/** "Toolbar" HelpSet target. */
	public static final String HELP_DEVICE_TOOLBAR = "device.toolbar";
	/** "Rx grid" HelpSet target. */
	public static final String HELP_DEVICE_RX = "device.rx";
	/** "Tx grid" HelpSet target. */
	public static final String HELP_DEVICE_TX = "device.tx";
	/** "Device status" HelpSet target. */
	public static final String HELP_DEVICE_STATUS = "device.status";
	/** "Configuration" HelpSet target. */
	public static final String HELP_DEVICE_CONFIG = "device.config";
	/** "Multicast" HelpSet target. */
	public static final String HELP_DEVICE_MULTICAST = "device.multicast";
	/** "Refresh" HelpSet target. */
	public static final String HELP_DEVICE_REFRESH = "device.refresh";
}

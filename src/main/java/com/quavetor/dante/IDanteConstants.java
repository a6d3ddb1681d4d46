/*
 * Gathers the shared codes, names and fixed tables for devices, features, clocking, networks,
 * status drawing, addresses, metering and polling, so a class that implements this interface
 * reaches them unqualified and also inherits the constants of the two parent interfaces. Several
 * groups pair a run of index constants with a name array and a count, so each constant doubles as
 * a position in its array. Each count sits one past the last index of its run, so adding an entry
 * means a new constant, a name at the matching position where there is an array, and a larger
 * count.
 */
package com.quavetor.dante;

import com.quavetor.IQuavetorConstants;
import com.quavetor.net.IpAddress;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.Id64;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public interface IDanteConstants extends IUpdateConstants, IQuavetorConstants
{
    /*
     * AtpHeader data definitions
     */
    /**
     * Length of the ATP header
     */
    public static final int ATP_HEADER_LENGTH = 9;

    /*
     * Device data definitions
     */
    public final static int NAME_LENGTH = 32;

    /*
     * Feature data definitions
     */
    public static final int FEATURE_ROUTER = 0;
    /**
     * Feature indices run from 0 to 3 and each selects its label in FEATURE_NAMES; for example
     * FEATURE_SAFE_MODE (2) picks "SafeMode".
     */
    public static final int FEATURE_CONMON = 1;
    public static final int FEATURE_SAFE_MODE = 2;
    public static final int FEATURE_UPGRADE_MODE = 3;

    /**
     * Equals the length of FEATURE_NAMES, one past FEATURE_UPGRADE_MODE (3).
     */
    public static final int NUM_FEATURES = 4;

    public static final String[] FEATURE_NAMES =
    {
    "Router",
    "Conmon",
    "SafeMode",
    "UpgradeMode" };

    public static final int ULTIMO_UPGRADE_MODE_VERSION = 3;

    /*
     * Device type definitions
     */

    public final static int DEVICE_TYPE_UNKNOWN = 0;
    /**
     * Device type codes 0 to 8 index DEVICE_TYPE_NAMES, whose entries are display strings rather
     * than copies of the constant names; for example DEVICE_TYPE_DANTE_VIA (6) maps to "Dante
     * Via".
     */
    public final static int DEVICE_TYPE_EMBEDDED = 1;
    public final static int DEVICE_TYPE_DVS = 2;
    public final static int DEVICE_TYPE_DLP = 3;
    public final static int DEVICE_TYPE_PLM_LEGACY = 4;
    public final static int DEVICE_TYPE_PLM_UPGRADED = 5;
    public final static int DEVICE_TYPE_DANTE_VIA = 6;
    public final static int DEVICE_TYPE_BOSCH_VIRTUAL_DEVICE = 7;
    public final static int DEVICE_TYPE_DEP = 8;

    /**
     * Nine types, one past DEVICE_TYPE_DEP (8), matching the nine entries of DEVICE_TYPE_NAMES.
     */
    public final static int NUM_DEVICE_TYPES = 9;

    /**
     * Names of the device types.
     */
    public final static String[] DEVICE_TYPE_NAMES =
    {
    "UNKNOWN",
    "EMBEDDED",
    "DVS",
    "DLP",
    "PLM_LEGACY",
    "PLM_UPGRADED",
    "Dante Via",
    "Dante Virtual Device",
    "Dante Embedded Platform" };

    /*
     * Clocking data definitions
     */
    public final static int CLOCK_PRIORITY_MODE_NONE = 0;
    public final static int CLOCK_PRIORITY_MODE_NOT_AVAILABLE = 1;
    public final static int CLOCK_PRIORITY_MODE_LOCKED_SLAVE_ONLY = 2;
    public final static int CLOCK_PRIORITY_MODE_SELECTABLE = 3;
    public final static int CLOCK_PRIORITY_MODE_AVAILABLE_NONSELECTABLE = 4;

    public final static int EXT_WORD_CLOCK_MODE_NONE = 0;
    public final static int EXT_WORD_CLOCK_MODE_NOT_AVAILABLE = 1;
    public final static int EXT_WORD_CLOCK_MODE_SELECTABLE = 2;
    public final static int EXT_WORD_CLOCK_MODE_AVAILABLE_NOTSELECTABLE = 3;

    /**
     * Friendly names for model identifiers.
     */
    public final static HashMap<String, String> MODELID_TO_FRIENDLYNAME = new HashMap<String, String>()
    {
        // An anonymous HashMap subclass inherits Serializable, so it declares its own
        // serialVersionUID; the instance initializer below fills the map once, when the constant
        // is created.
        private static final long serialVersionUID = 1L;
        {
            // Keys are model identifiers matched case-sensitively by HashMap, so a lookup for an
            // unlisted or differently cased identifier returns null; several entries map an
            // identifier to itself.
            put("DCM", "DCM");
            put("DLM", "DLM");
            put("DvsMac", "Dante Virtual Soundcard macOS");
            put("DvsWin", "Dante Virtual Soundcard Windows");
            put("Bklyn", "Brooklyn");
            put("MY16", "MY16");
            put("Wilson", "Wilson");
            put("PCIe", "Dante PCIe IF");
            put("CAP", "CAP");
            put("CAP6", "CAP6");
            put("Bklyn2", "Brooklyn II");
            put("Ultimo", "Ultimo");
            put("Lake", "Lake");
            put("Ultimo4", "Ultimo4");
        }
    };

    /**
     * Video capable model names.
     */
    public final static List<String> VIDEO_MODEL_NAMES = Arrays.asList("dav-demo", "danteav");

    /*
     * Networking data definitions
     */
    public final static int MAX_NETWORKS = 2;
    /**
     * Network indices 0 and 1 select entries in NETWORK_NAMES and stay below MAX_NETWORKS (2).
     */
    public final static int PRIMARY_NETWORK = 0;
    public final static int SECONDARY_NETWORK = 1;

    public final static String[] NETWORK_NAMES =
    {
    "PRIMARY",
    "SECONDARY" };

    /**
     * Link local constants
     */
    public final static IpAddress[] LINKLOCAL_SUBNETS =
    {
            new IpAddress(new int[]
            {
                    169,
                    254,
                    0,
                    0 }),
            new IpAddress(new int[]
            {
                    172,
                    31,
                    0,
                    0 }) };
    public final static IpAddress[] LINKLOCAL_MASKS =
    {
            new IpAddress(new int[]
            {
                    255,
                    255,
                    0,
                    0 }),
            new IpAddress(new int[]
            {
                    255,
                    255,
                    0,
                    0 }) };

    /*
     * General drawing definitions
     */
    public static final int LED_STATUS_NONE_SQUARE = 0;
    public static final int LED_STATUS_GREEN_SQUARE = 1;
    public static final int LED_STATUS_YELLOW_SQUARE = 2;
    public static final int LED_STATUS_RED_SQUARE = 3;
    public static final int LED_STATUS_BLACK_SQUARE = 4;
    /**
     * One past the last status code, LED_STATUS_BLACK_SQUARE (4).
     */
    public static final int NUM_LED_STATUSES = 5;

    /*
     * Addresses definitions
     */
    public static final int ADDRESS_TYPE_UNICAST = 0;
    public static final int ADDRESS_TYPE_MULTICAST = 1;

    public final static int NUM_RX_ADDRESS_TYPES = 2;

    /*
     * Metering definitions
     */
    public static final int METERING_SUMMARY_NONE = 0;
    public static final int METERING_SUMMARY_OK = 1;
    public static final int METERING_SUMMARY_DEFAULT = 2;
    public static final int METERING_SUMMARY_ERROR = 3;

    public final static int NUM_METERING_SUMMARIES = 4;

    /*
     * Polling rates definitions
     */
    public static final int POLL_CLOCKING = 0;
    public static final int POLL_INTERFACE_STATISTICS = 1;
    public static final int POLL_RXFLOW_MAX_LATENCY = 2;
    public static final int POLL_RXFLOW_LATE_PACKETS = 3;
    public static final int POLL_ARGO_BOOTSTRAP = 4;

    /**
     * Five polls, numbered 0 to 4, index POLL_NAMES, so this count equals that array's length; for
     * example POLL_ARGO_BOOTSTRAP (4) selects "ArgoBootstrap".
     */
    public final static int NUM_POLLS = 5;

    /**
     * Names for the polling actions.
     */
    public static final String[] POLL_NAMES =
    {
    "Clocking",
    "Interfaces",
    "RxFlowMaxLatency",
    "RxFlowLatePackets",
    "ArgoBootstrap" };

    /**
     * Dante network enumeration values.
     */
    public final static int DANTE_NETWORK_INDEX_PRIMARY = 0;
    public final static int DANTE_NETWORK_INDEX_SECONDARY = 1;
    /**
     * 0xFFFF is 65535, far outside the 0 to 1 range of the primary and secondary indices, so it
     * cannot collide with either of them.
     */
    public final static int DANTE_NETWORK_INDEX_UNKNOWN = 0xFFFF;

    /**
     * Used to indicate if AES67 is currently implemented.
     */
    public final static boolean SUPPORTS_AES67 = true;

    /**
     * Used to indicate if codec control is currently implemented.
     */
    public final static boolean SUPPORTS_CODEC_CONTROL = true;

    /**
     * Used to indicate if legacy interop is currently implemented.
     */
    public final static boolean SUPPORTS_LEGACY_INTEROP = true;

    /**
     * Special Id64 Model Id for virtual devices.
     */
    public final static Id64 MODEL_ID_VIRTUAL = new Id64("Virtual");

}

package com.quavetor.conmon;

import com.quavetor.util.Id64;

/**
 * Defines constants for Dante Conmon messaging.
 *
 */
public interface IConmonConstants {

    /** Channel type control */
    int CHANNEL_TYPE_CONTROL = 0;
    /** Channel type metering */
    int CHANNEL_TYPE_METERING = 1;
    /** Channel type status */
    int CHANNEL_TYPE_STATUS = 2;
    /** Channel type broadcast */
    int CHANNEL_TYPE_BROADCAST = 3;
    /** Channel type local */
    int CHANNEL_TYPE_LOCAL = 4;
    /** Channel type serial */
    int CHANNEL_TYPE_SERIAL = 5;
    /** Channel type keep alive */
    int CHANNEL_TYPE_KEEPALIVE = 6;
    /** Channel type vendor broadcast */
    int CHANNEL_TYPE_VENDOR_BROADCAST = 7;
    /** Channel type monitoring */
    int CHANNEL_TYPE_MONITORING = 8;
    /** Number of channel types */
    int NUM_CHANNEL_TYPES = 9;

    /** Channel direction TX */
    int CHANNEL_DIRECTION_TX = 0;
    /** Channel direction RX */
    int CHANNEL_DIRECTION_RX = 1;
    /** Num channel directions */
    int NUM_CHANNEL_DIRECTIONS = 2;

    /** Guppy message class */
    int MESSAGE_CLASS_GUPPY = 65534;  // Guppy
    /** Vendor-specific message */
    int MESSAGE_CLASS_VENDOR_SPECIFIC = 65535;

    /** Quavetor model id. */
    Id64 MODEL_ID_DCM = new Id64("DCM");
    /** Quavetor model id. */
    Id64 MODEL_ID_MY16 = new Id64("MY16");
    /** Quavetor model id. */
    Id64 MODEL_ID_BK2 = new Id64("Bklyn2");
    /** Quavetor model id. */
    Id64 MODEL_ID_DAU2 = new Id64("DanteAVU");

    /** Quavetor vendor id. */
    Id64 VENDOR_ID_QUAVETOR = new Id64("Quavetor");   // Quavetor vendor id
    /** Yamaha vendor id. */
    Id64 VENDOR_ID_YAMAHA = new Id64("Yamaha");     // Yamaha vendor id
    /** Avid vendor id. */
    Id64 VENDOR_ID_AVID = new Id64("Avid");        // Avid vendor id

    /** port for metering data send */
    int METERING_FIREWALL_PORT = 8751;
    /** Legacy metering port */
    int LEGACY_INTEROP_METERING_FIREWALL_PORT = 8752;
    /** Firewall rule name for metering port */
    String METERING_FIREWALL_RULE = "DanteControllerMetering";

    /* Conmon messaging */

    /** Quavetor conmon messaging */
    int MESSAGE_VENDOR_QUAVETOR = 0;
    /** Avid conmon messaging */
    int MESSAGE_VENDOR_AVID = 1;

    /** String representations of channel type constants. */
    String[] CHANNEL_TYPE_NAMES = { "Control", "Metering", "Status", "Broadcast", "Local", "Serial", "Keepalive",
            "VendorBroadcast", "Monitoring" };

    /** String representations of channel direction constants. */
    String[] CHANNEL_DIRECTION_NAMES = { "Tx", "Rx" };

    /* Conmon components */

    /** Conmon versions component */
    int COMPONENT_VERSIONS = 0;
    /** Conmon interface component */
    int COMPONENT_INTERFACES = 1;
    /** Conmon clocking component */
    int COMPONENT_CLOCKING = 2;
    /** Conmon sample rate component */
    int COMPONENT_SAMPLE_RATES = 3;

    /** Conmon interface statistic component */
    int COMPONENT_INTERFACE_STATISTICS = 4;
    /** Conmon EDK Board component */
    int COMPONENT_EDK_BOARD = 5;
    /** Conmon LED component */
    int COMPONENT_LEDS = 6;
    /** Conmon sample rate pull up component */
    int COMPONENT_SAMPLE_RATE_PULLUPS = 7;
    /** Conmon manufacture specific version component */
    int COMPONENT_MANUFACTURER_VERSIONS = 8;
    /** Conmon switch VLAN component */
    int COMPONENT_SWITCH_VLAN = 9;
    /** Conmon HA remote component */
    int COMPONENT_HAREMOTE = 10;
    /** Conmon encoding component */
    int COMPONENT_ENCODING = 11;
    /** Conmon clear config component */
    int COMPONENT_CLEAR_CONFIG = 12;
    /** Conmon upgrade component */
    int COMPONENT_UPGRADE = 13;
    /** Conmon interop component */
    int COMPONENT_INTEROP = 14;
    /** Avid component */
    int COMPONENT_AVID_CARD_STATUS = 15;
    /** Avid component */
    int COMPONENT_AVID_RACK_STATUS = 16;
    /** Avid component */
    int COMPONENT_AVID_DANTE_CONFIG = 17;
    /** Millau component */
    int COMPONENT_LOCK_STATUS = 18;
    /** Codec control component */
    int COMPONENT_CODEC = 19;
    /** Argo component */
    int COMPONENT_ARGO_BOOTSTRAP = 20;

    /** Number of component types */
    int NUM_COMPONENTS = 21;

    /** String representations of component id constants */
    String[] COMPONENT_NAMES = { "Versions", "Interfaces", "Clocking", "SampleRate", "InterfaceStatistics",
            "EdkBoard", "Leds", "SampleRatePullup", "ManufacturerVersions", "SwitchVlan", "HaRemote", "Encoding",
            "ClearConfig", "Upgrade3", "Interop",
            "Avid Card Status", "Avid Rack Status", "Avid Dante", "Lock Status", "Codec Control", "Argo" };

    /* Statistics returned from the conmon interface component. */

    /** Number of interface statistics */
    int NUM_STATS = 1;
    /** Interface clock drift stat */
    int STAT_CLOCK_DRIFT_PPM = 0;

    /** String representations of statistic constants */
    String[] STAT_NAMES = { "ClockDriftPPM" };

    /* Conmon RX status values. */

    /** Conmon rx status code none */
    int CONMON_RXSTATUS_NONE = 0x0000;
    /** Conmon rx status code preparing */
    int CONMON_RXSTATUS_PREPARING = 0x0001;
    /** Conmon rx status code resolved */
    int CONMON_RXSTATUS_RESOLVED = 0x0002;

    /** Conmon rx status code unresolved */
    int CONMON_RXSTATUS_UNRESOLVED = 0x0010;
    /** Conmon rx status code unicast */
    int CONMON_RXSTATUS_UNICAST = 0x0011;
    /** Conmon rx status code multicast */
    int CONMON_RXSTATUS_MULTICAST = 0x0012;

    /** Conmon rx status code comms error */
    int CONMON_RXSTATUS_COMMS_ERROR = 0x0101;
    /** Conmon rx status code no connection */
    int CONMON_RXSTATUS_NO_CONNECTION = 0x0102;
    /** Conmon rx status code invalid reply */
    int CONMON_RXSTATUS_INVALID_REPLY = 0x0103;

    /* Interface address configuration */

    /** Update mode fixed */
    int UPDATE_MODE_FIXED = 0;
    /** Update mode reboot */
    int UPDATE_MODE_REBOOT = 1;
    /** Update mode immediate */
    int UPDATE_MODE_IMMEDIATE = 2;

    /** Num update modes */
    int NUM_UPDATE_MODES = 3;

    /** Sample rate pullup host not supported */
    int SRATE_PULLUP_HOST_NOT_SUPPORTED = 0;
    /** Sample rate pullup flag host not supported */
    int SRATE_PULLUP_FLAG_HOST_NOT_SUPPORTED = 0x0001;

    /** String representations of sample rate pullups disabled reasons */
    String[] SRATE_PULLUPS_DISABLED_STRINGS = { "Host has disabled pullups." };

    /** String representations of update mode constants */
    String[] UPDATE_MODE_STRINGS = { "Fixed", "Reboot", "Immediate" };

    /** Interop manager flag for AES67 */
    int INTEROP_INFO_FLAG_INDEX__AES67 = 0;
    /** Interop manager flag for ST2110 */
    int INTEROP_INFO_FLAG_INDEX__ST2110 = 1;

    /** String representations of interop flag types */
    String[] INTEROP_INFO_FLAG_STRINGS = { "AES67", "ST2110" };

    /** Interop flag none */
    int INTEROP_INFO_FLAG_NONE = 0x0000;
    /** Interop flag AES67 */
    int INTEROP_INFO_FLAG_AES67 = (1 << INTEROP_INFO_FLAG_INDEX__AES67);
    /** Interop flag ST2110 */
    int INTEROP_INFO_FLAG_ST2110 = (1 << INTEROP_INFO_FLAG_INDEX__ST2110);
}

/*
 * Defines two fixed domain identifiers, parsed once from hex text when the interface is
 * initialised, and a dense run of capability indices from 0 to 28 closed by a count.
 */
package com.quavetor.dante;

public interface IDanteDomainConstants
{
    /**
     * parseHex runs during class initialisation, so each field holds one shared instance rather
     * than a value rebuilt on every use.
     */
    public static final DanteDomainUuid DOMAIN_UUID_NONE = DanteDomainUuid
            .parseHex("00000000000000000000000000000000");
    public static final DanteDomainUuid DOMAIN_UUID_ADHOC = DanteDomainUuid
            .parseHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");

    /**
     * Capability indices are dense and start at zero, with no gaps, so each can serve as a
     * position in an array or bit set sized by DOMAIN_CAPABILITY_COUNT.
     */
    public static final int DOMAIN_CAPABILITY_NAME = 0;
    public static final int DOMAIN_CAPABILITY_INTERFACE_REDUNDANCY = 1;
    public static final int DOMAIN_CAPABILITY_SWITCH_VLAN = 2;
    public static final int DOMAIN_CAPABILITY_PREFERRED_MASTER_CLOCK = 3;
    public static final int DOMAIN_CAPABILITY_EXTERNAL_WORD_CLOCK = 4;
    public static final int DOMAIN_CAPABILITY_SAMPLE_RATE_PULLUP = 5;
    public static final int DOMAIN_CAPABILITY_SAMPLE_RATE = 6;
    public static final int DOMAIN_CAPABILITY_ENCODING = 7;
    public static final int DOMAIN_CAPABILITY_DEVICE_LATENCY = 8;
    public static final int DOMAIN_CAPABILITY_HAREMOTE_BRIDGE_MODE = 9;
    public static final int DOMAIN_CAPABILITY_INTERFACE_IPV4_ADDRESSES = 10;
    public static final int DOMAIN_CAPABILITY_TX_CHANNEL_LABELS = 11;
    public static final int DOMAIN_CAPABILITY_TX_FLOW = 12;
    public static final int DOMAIN_CAPABILITY_RX_CHANNEL_NAMES = 13;
    public static final int DOMAIN_CAPABILITY_RX_CHANNEL_SUBSCRIPTIONS = 14;
    public static final int DOMAIN_CAPABILITY_AES67_INTEROPERABILITY = 15;
    public static final int DOMAIN_CAPABILITY_DEVICE_UPGRADE = 16;
    public static final int DOMAIN_CAPABILITY_CLOCK_UNICAST_DELAY_REQUESTS = 17;
    public static final int DOMAIN_CAPABILITY_CLEAR_CONFIG = 18;
    public static final int DOMAIN_CAPABILITY_INTERFACE_CLEAR_ERROR_COUNTER = 19;
    public static final int DOMAIN_CAPABILITY_PDK_BASEBOARD_CONFIG = 20;
    public static final int DOMAIN_CAPABILITY_INTERFACE_LINK_LOCAL = 21;
    public static final int DOMAIN_CAPABILITY_IGMP_VERSION = 22;
    public static final int DOMAIN_CAPABILITY_SERIAL_PORT_CONFIG = 23;
    public static final int DOMAIN_CAPABILITY_AUDIO_RX_ERROR_THRESHOLD = 24;
    public static final int DOMAIN_CAPABILITY_GPIO_CONFIG = 25;
    public static final int DOMAIN_CAPABILITY_REBOOT = 26;
    public static final int DOMAIN_CAPABILITY_CODEC = 27;
    public static final int DOMAIN_CAPABILITY_ENROL = 28;
    /**
     * The count is 29, one past DOMAIN_CAPABILITY_ENROL (28); a new capability takes index 29, and
     * the count then moves to 30.
     */
    public static final int DOMAIN_CAPABILITY_COUNT = 29;
}

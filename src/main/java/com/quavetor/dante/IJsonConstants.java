/*
 * Holds the JSON member names and key paths used to read and write a device's JSON description,
 * plus one lookup from a numeric media type code to the matching media key. Single names are
 * String constants; nested locations are List<String> paths, one element per level of nesting,
 * read from the outermost object inward. Some paths are absolute from the document root, while the
 * SUBPATH_ lists and several other short lists are relative and must be joined to a base such as
 * PATH_CLOCKING. The clock paths are built this way by concatenation, which ties them to the order
 * in which fields are declared.
 */
package com.quavetor.dante;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every field here is implicitly public, static and final, and is set once when the interface is
 * initialised. Implementing classes can use the fields unqualified. The static method is not
 * inherited this way and must be called as IJsonConstants.propForMedia.
 */
public interface IJsonConstants {

    // Media type codes: 3 = audio, 4 = video, 5 = ancillary
    static String propForMedia(int type) {
          // Maps the code straight to one of the three media keys with no lookup table. For
          // example, propForMedia(4) returns "video" and propForMedia(5) returns "ancillary". Any
          // other int, including 0 and negative values, falls to the default branch.
          switch (type) {
              case 3: return PROP_MEDIA_AUDIO;
              case 4: return PROP_MEDIA_VIDEO;
              case 5: return PROP_MEDIA_ANCIL;
              default:
                  // The exception has no message, so a caller that logs it sees only the type.
                  // Callers that may pass unchecked codes need to catch IllegalArgumentException
                  // or test the code first.
                  throw new IllegalArgumentException();
          }
    }

    /**
     * These are compile-time constant strings, so Java copies their text into each class that uses
     * them. After changing a value, every using class must be recompiled, or old classes keep the
     * old key.
     */
    String PROP_NAME = "name";
    String PROP_ID  = "id";
    String PROP_LABEL  = "label";
    String PROP_VALUE  = "value";
    String PROP_ENUM  = "enum";
    String PROP_FLAGS  = "flags";

    /**
     * Path lists are fixed-size views made by Arrays.asList and shared by every user. Treat them
     * as read-only. add or remove throws UnsupportedOperationException, and set would change the
     * constant for all callers. This one-element path addresses a "value" member relative to
     * whatever node the caller already holds.
     */
    List<String> PATH_VALUE = Arrays.asList(PROP_VALUE);

    /**
     * Plain member names, each matching a single key at whatever level the caller is reading.
     */
    String PROP_DEFAULT_NAME = "defaultName";
    String PROP_INSTANCE_ID = "instanceId";
    String PROP_ADHOC = "adhoc";
    String PROP_LEGACY_ENROLLED = "legacyEnrolled";
    String PROP_ROUTER = "router";
    String PROP_MEDIA = "media";
    /**
     * These three keys are the only results propForMedia can return. Renaming one changes both
     * direct uses and the code-to-key mapping.
     */
    String PROP_MEDIA_AUDIO = "audio";
    String PROP_MEDIA_VIDEO = "video";
    String PROP_MEDIA_ANCIL = "ancillary";
    /**
     * Channel and flow list keys come in tx/rx pairs, and the limits come as flow and slot maxima
     * for each direction. The text of each pair differs only in its prefix.
     */
    String PROP_MEDIA_TX_CHANNELS = "txChannels";
    String PROP_MEDIA_RX_CHANNELS = "rxChannels";
    String PROP_MEDIA_TX_FLOWS = "txFlows";
    String PROP_MEDIA_RX_FLOWS = "rxFlows";
    String PROP_MAX_RX_FLOWS = "maxRxFlows";
    String PROP_MAX_RX_FLOW_SLOTS = "maxRxFlowSlots";
    String PROP_MAX_TX_FLOWS = "maxTxFlows";
    String PROP_MAX_TX_FLOW_SLOTS = "maxTxFlowSlots";
    String PROP_PROPS = "props";
    String PROP_DISPLAY_GROUPS = "displayGroups";

    /**
     * Each router path starts with PROP_ROUTER, so changing that constant moves the whole group.
     * Where a name has a _VALUE twin, the plain path reaches the node object and the twin adds a
     * "value" step. For example, PATH_ROUTER_STATUS_FLAGS is ["router","statusFlags"] and its twin
     * is ["router","statusFlags","value"].
     */
    List<String> PATH_ROUTER_VERSION = Arrays.asList(PROP_ROUTER, "version");
    List<String> PATH_ROUTER_STATUS_FLAGS = Arrays.asList(PROP_ROUTER, "statusFlags");
    /**
     * The middle key is written out again as a literal here rather than taken from
     * PATH_ROUTER_STATUS_FLAGS, so both lists must be edited together if that key changes.
     */
    List<String> PATH_ROUTER_STATUS_FLAGS_VALUE = Arrays.asList(PROP_ROUTER, "statusFlags", "value");
    List<String> PATH_ROUTER_CAPABILITIES_FLAGS = Arrays.asList(PROP_ROUTER, "capabilityFlags");
    List<String> PATH_ROUTER_CAPABILITIES_FLAGS_VALUE = Arrays.asList(PROP_ROUTER, "capabilityFlags", "value");
    List<String> PATH_ROUTER_NUM_INTERFACES = Arrays.asList(PROP_ROUTER, "numInterfaces");
    /**
     * Both router error paths have two levels and no _VALUE twin, unlike the status and capability
     * flags above.
     */
    List<String> PATH_ROUTER_RXFLOW_ERROR_FLAGS = Arrays.asList(PROP_ROUTER, "rxErrorFlags");
    List<String> PATH_ROUTER_RXFLOW_ERROR_FIELDS = Arrays.asList(PROP_ROUTER, "rxErrorFields");

    /**
     * The props paths are two levels deep under PROP_PROPS; for example, PATH_MIN_RX_LATENCY is
     * ["props","minRxLatency"].
     */
    List<String> PATH_DEFAULT_RX_LATENCY = Arrays.asList(PROP_PROPS, "defaultRxLatency");
    List<String> PATH_NETWORK_RX_LATENCY = Arrays.asList(PROP_PROPS, "networkRxLatency");
    List<String> PATH_MAX_RX_LATENCY = Arrays.asList(PROP_PROPS, "maxRxLatency");
    List<String> PATH_MIN_RX_LATENCY = Arrays.asList(PROP_PROPS, "minRxLatency");
    List<String> PATH_MIN_TX_LATENCY = Arrays.asList(PROP_PROPS, "minTxLatency");
    List<String> PATH_AUDIO_SYNC_DELAY = Arrays.asList(PROP_PROPS, "audioSyncDelay");
    List<String> PATH_MAX_AUDIO_SYNC_DELAY = Arrays.asList(PROP_PROPS, "maxAudioSyncDelay");
    List<String> PATH_RTP_FLOW_FORMAT = Arrays.asList(PROP_PROPS, "rtpFlowFormat");
    List<String> PATH_INTEROP_LATENCY = Arrays.asList(PROP_PROPS, "interopLatency");
    List<String> PATH_UNICAST_PORT = Arrays.asList(PROP_PROPS, "unicastPort");
    List<String> PATH_RTP_PAYLOAD_TYPE = Arrays.asList(PROP_PROPS, "rtpPayloadType");
    List<String> PATH_TX_FPP = Arrays.asList(PROP_PROPS, "txFpp");
    List<String> PATH_TX_FPP_MAX = Arrays.asList(PROP_PROPS, "txFppMax");
    List<String> PATH_RX_FPP_PREFERRED = Arrays.asList(PROP_PROPS, "rxFppPreferred");
    List<String> PATH_RX_FPP_MIN = Arrays.asList(PROP_PROPS, "rxFppMin");
    /**
     * The manual receive port keys form a min/max pair stored as two separate paths, so code that
     * needs the range has to read both.
     */
    List<String> PATH_MIN_MANUAL_UNICAST_RECEIVE_PORT = Arrays.asList(PROP_PROPS, "minManualUnicastReceivePort");
    List<String> PATH_MAX_MANUAL_UNICAST_RECEIVE_PORT = Arrays.asList(PROP_PROPS, "maxManualUnicastReceivePort");
    List<String> PATH_AES67_PREFIX_V4 = Arrays.asList(PROP_PROPS, "aes67PrefixV4");
    List<String> PATH_RTP_FLAGS = Arrays.asList(PROP_PROPS, "rtpFlags");
    /**
     * Only rtpFlags has a _VALUE twin in the props group. Every other props path stops at the
     * named member.
     */
    List<String> PATH_RTP_FLAGS_VALUE = Arrays.asList(PROP_PROPS, "rtpFlags", "value");

    /**
     * These single names carry no parent. The caller decides which node they are looked up in.
     */
    String PROP_AVAILABLE_FORMATS  = "availableFormats";
    String PROP_EXTERNAL_STATUS  = "externalStatus";
    String PROP_ENCRYPTION_SCHEME  = "encryptionScheme";
    String PROP_DISPLAY_GROUP_ID  = "displayGroupId";
    String PROP_SAMPLE_RATE  = "sampleRate";
    String PROP_SUPPORTED_ENCODINGS  = "supportedEncodings";
    String PROP_SUBTYPE  = "subType";
    String PROP_CLASS = "class";

    /**
     * Built from PROP_SUBTYPE and PROP_CLASS, so these two-level paths follow those constants if
     * they change. For example, PATH_SUBTYPE_VALUE resolves to ["subType","value"].
     */
    List<String> PATH_SUBTYPE_VALUE = Arrays.asList(PROP_SUBTYPE, "value");
    List<String> PATH_CLASS_VALUE = Arrays.asList(PROP_CLASS, "value");

    /**
     * More single-level keys, used the same way as the names above.
     */
    String PROPS_ENABLED = "enabled";
    String PROPS_REQUIRES_ENCRYPTION = "requiresEncryption";
    String PROP_CAN_SUBSCRIBE_SELF  = "canSubscribeSelf";
    String PROP_CAN_RENAME = "canRename";
    String PROP_ASSOCIATED_FLOW_ID  = "associatedFlowId";
    String PROP_SUBSCRIPTION  = "subscription";
    String PROP_MEDIA_PROCESSING_STATUS  = "mediaProcessingStatus";
    String PROP_SUBSCRIPTION_STATUS  = "subscriptionStatus";
    String PROP_ACTIVE_CONNECTIONS  = "activeConnections";
    String PROP_AVAILABLE_CONNECTIONS  = "availableConnections";

    /**
     * Single keys for latency and addresses, again with no parent node fixed here.
     */
    String PROP_LATENCY  = "latency";

    String PROP_ADDRESSES  = "addresses";

    String PROP_FORMAT  = "format";
    String PROP_SLOTS = "slots";
    String PROP_TRANSPORT  = "transport";
    String PROP_MODE  = "mode";
    String PROP_CONNECTIONS_ACTIVE  = "connectionsActive";
    /**
     * Key for data status entries on the receive side. The transmit counterpart,
     * PROP_TXFLOW_DATA_STATUSES, is declared further down in the same block.
     */
    String PROP_RXFLOW_DATA_STATUSES  = "rxFlowDataStatuses";
    String PROP_RTP_SDP_SESSION_ID  = "rtpSdpSessionId";
    String PROP_RTP_SDP_ORIGIN_ADDRESS  = "rtpSdpOriginAddress";
    String PROP_RTP_MEDIA_CLOCK_OFFSET  = "rtpMediaClockOffset";
    String PROP_MANUAL  = "manual";
    String PROP_FPP  = "fpp";
    String PROP_ADVERTISED  = "advertised";
    String PROP_PERSISTENT  = "persistent";
    String PROP_ENCRYPTED  = "encrypted";
    String PROP_MULTICAST  = "multicast";
    String PROP_SESSIONID = "sessionId";
    String PROP_TXFLOW_DATA_STATUSES  = "txFlowDataStatuses";
    String PROP_SDP_TEXT = "sdpText";

    /**
     * PROP_VERSIONS is the first element of every versions path below, so changing it moves that
     * whole group.
     */
    String PROP_VERSIONS = "versions";

    /**
     * A one-element base path for the versions node, for callers that resolve the node once and
     * then read members from it.
     */
    List<String> VERSION_PATH_BASE = Arrays.asList(PROP_VERSIONS);

    /**
     * Each path is the versions node followed by one member, for example PATH_MODEL_NAME is
     * ["versions","modelName"]. Paths with a _VALUE twin point at a node object whose "value"
     * member the twin reaches.
     */
    List<String> PATH_FIRMWARE_VERSION = Arrays.asList(PROP_VERSIONS, "fwVersion");
    List<String> PATH_SOFTWARE_VERSION = Arrays.asList(PROP_VERSIONS, "swVersion");
    List<String> PATH_UBOOT_VERSION = Arrays.asList(PROP_VERSIONS, "ubootVersion");
    List<String> PATH_API_VERSION = Arrays.asList(PROP_VERSIONS, "apiVersion");
    List<String> PATH_MODEL_ID = Arrays.asList(PROP_VERSIONS, "modelId");
    List<String> PATH_MODEL_NAME = Arrays.asList(PROP_VERSIONS, "modelName");
    /**
     * There are four capability-style members here (capabilities, capabilities1,
     * readOnlyCapabilities, domainCapabilities), each with its own plain path and _VALUE path.
     */
    List<String> PATH_CAPABILITIES = Arrays.asList(PROP_VERSIONS, "capabilities");
    List<String> PATH_CAPABILITIES_VALUE = Arrays.asList(PROP_VERSIONS, "capabilities", "value");
    List<String> PATH_CAPABILITIES1 = Arrays.asList(PROP_VERSIONS, "capabilities1");
    List<String> PATH_CAPABILITIES1_VALUE = Arrays.asList(PROP_VERSIONS, "capabilities1", "value");
    List<String> PATH_RO_CAPABILITIES = Arrays.asList(PROP_VERSIONS, "readOnlyCapabilities");
    List<String> PATH_RO_CAPABILITIES_VALUE = Arrays.asList(PROP_VERSIONS, "readOnlyCapabilities", "value");
    List<String> PATH_DOMAIN_CAPABILITIES = Arrays.asList(PROP_VERSIONS, "domainCapabilities");
    List<String> PATH_DOMAIN_CAPABILITIES_VALUE = Arrays.asList(PROP_VERSIONS, "domainCapabilities", "value");
    List<String> PATH_DOMAIN_CLOCK_PROTOCOLS = Arrays.asList(PROP_VERSIONS, "clockProtocols");
    List<String> PATH_DOMAIN_CLOCK_PROTOCOLS_VALUE = Arrays.asList(PROP_VERSIONS, "clockProtocols", "value");
    List<String> PATH_CONMON_MONITORING_FLAGS = Arrays.asList(PROP_VERSIONS, "conmonMonitoringFlags");
    List<String> PATH_CONMON_MONITORING_FLAGS_VALUE = Arrays.asList(PROP_VERSIONS, "conmonMonitoringFlags", "value");
    List<String> PATH_DEVICE_STATUS = Arrays.asList(PROP_VERSIONS, "deviceStatus");
    List<String> PATH_PREFERRED_LINK_SPEED = Arrays.asList(PROP_VERSIONS, "preferredLinkSpeed");
    List<String> PATH_PLUGINS = Arrays.asList(PROP_VERSIONS, "plugins");
    List<String> PATH_UUID = Arrays.asList(PROP_VERSIONS, "uuid");

    /**
     * Top-level section names. Many path lists below spell the same text as literals instead of
     * referring to these constants, so a rename here does not reach those lists.
     */
    String PROP_INTERFACES = "interfaces";
    String PROP_CLOCKING = "clocking";
    String PROP_SAMPLE_RATES = "sampleRates";
    String PROP_INTERFACE_STATS = "interfaceStats";
    String PROP_EDK_BOARD = "edkBoard";
    String PROP_PULLUPS = "pullups";
    String PROP_MANF_VERSIONS = "manufacturer";
    String PROP_SWITCH_VLAN = "switchVlans";
    String PROP_HAREMOTE = "haRemote";
    String PROP_ENCODING = "encoding";
    String PROP_CLEAR_CONFIG = "clearConfig";
    String PROP_INTEROP = "interop";
    String PROP_AVID_CARD_STATUS = "avidCardStatus";
    String PROP_AVID_RACK_STATUS = "avidRackStatus";
    String PROP_AVID_DANTE_CONFIG = "avidDanteConfig";
    String PROP_CODEC = "codec";
    String PROP_LOCK = "lock";

    /**
     * Unlike the literal-based groups, the interface paths are built from PROP_INTERFACES. For
     * example, PATH_INTERFACE_ITEMS is ["interfaces","items"].
     */
    List<String> INTERFACES_PATH_BASE = Arrays.asList(PROP_INTERFACES);

    List<String> PATH_INTERFACE_FLAGS = Arrays.asList(PROP_INTERFACES, "flags");
    List<String> PATH_INTERFACE_FLAGS_VALUE = Arrays.asList(PROP_INTERFACES, "flags", "value");
    List<String> PATH_INTERFACE_MODE = Arrays.asList(PROP_INTERFACES, "mode");
    List<String> PATH_INTERFACE_MODE_VALUE = Arrays.asList(PROP_INTERFACES, "mode", "value");
    List<String> PATH_INTERFACE_ITEMS = Arrays.asList(PROP_INTERFACES, "items");

    /**
     * SUBPATH_ lists are relative. They name members inside one interface entry, not paths from
     * the root, so resolving them against the document root reaches a different place.
     */
    List<String> SUBPATH_LINK_SPEED = Arrays.asList("linkSpeed");
    List<String> SUBPATH_UP = Arrays.asList("up");
    List<String> SUBPATH_MAC_ADDR = Arrays.asList("macAddress");
    List<String> SUBPATH_DNS_SERVER = Arrays.asList("dnsServers");
    /**
     * The step "0" is stored as a String like every other path element, because the list type is
     * List<String>. Any resolver walking it has to handle a numeric step itself.
     */
    List<String> SUBPATH_DNS_SERVER_FIRST = Arrays.asList("dnsServers", "0");
    List<String> SUBPATH_NETMASK = Arrays.asList("netmask");
    List<String> SUBPATH_IP_ADDR = Arrays.asList("ipAddress");
    List<String> SUBPATH_STATIC = Arrays.asList("static");
    List<String> SUBPATH_DEFAULT_GATEWAY = Arrays.asList("defaultGateway");
    List<String> SUBPATH_REBOOT_CONFIG = Arrays.asList("rebootConfig");

    /**
     * PATH_CLOCKING is a literal with the same text as PROP_CLOCKING, not derived from it, and it
     * is the base of every PATH_CLOCK_ list built below.
     */
    List<String> PATH_CLOCKING = Arrays.asList("clocking");
    /**
     * These clock subpaths are relative to the clocking node. Some span two levels, such as the
     * "v1" and "v2" groups, where the first element selects the protocol-version node.
     */
    List<String> SUBPATH_CLOCK_CAPABILITIES = Arrays.asList("capabilities");
    List<String> SUBPATH_CLOCK_CAPABILITIES_VALUE = Arrays.asList("capabilities", "value");
    List<String> SUBPATH_CLOCK_EXT_CAPABILITIES = Arrays.asList("extCapabilities");
    List<String> SUBPATH_CLOCK_EXT_CAPABILITIES_VALUE = Arrays.asList("extCapabilities", "value");
    List<String> SUBPATH_CLOCK_EXT_WRITE_FLAGS = Arrays.asList("extWriteFlags");
    List<String> SUBPATH_CLOCK_EXT_WRITE_FLAGS_VALUE = Arrays.asList("extWriteFlags", "value");
    List<String> SUBPATH_CLOCK_STATE = Arrays.asList("state");
    List<String> SUBPATH_CLOCK_STATE_VALUE = Arrays.asList("state", "value");
    List<String> SUBPATH_CLOCK_DRIFT = Arrays.asList("drift");
    List<String> SUBPATH_CLOCK_MAX_DRIFT = Arrays.asList("maxDrift");
    List<String> SUBPATH_CLOCK_PRIORITY_MAPPING = Arrays.asList("priorityMapping");
    List<String> SUBPATH_CLOCK_MUTE_STATE = Arrays.asList("muteState");
    List<String> SUBPATH_CLOCK_MUTE_STATE_VALUE = Arrays.asList("muteState", "value");
    List<String> SUBPATH_CLOCK_PORTS = Arrays.asList("ports");
    List<String> SUBPATH_CLOCK_PREFERRED_LOCKED = Arrays.asList("preferredLocked");
    List<String> SUBPATH_CLOCK_PREFERRED = Arrays.asList("preferred");
    List<String> SUBPATH_CLOCK_SERVO_STATE = Arrays.asList("servoState");
    List<String> SUBPATH_CLOCK_SERVO_STATE_VALUE = Arrays.asList("servoState", "value");
    List<String> SUBPATH_CLOCK_SOURCE = Arrays.asList("source");
    List<String> SUBPATH_CLOCK_SOURCE_VALUE = Arrays.asList("source", "value");
    /**
     * The name has no V1 in it, yet the path goes through "v1". Appended to the base it becomes
     * ["clocking","v1","stratum"].
     */
    List<String> SUBPATH_CLOCK_STRATUM = Arrays.asList("v1", "stratum");
    List<String> SUBPATH_CLOCK_UNICAST_DELAY_REQUESTS = Arrays.asList("unicastDelayRequests");
    List<String> SUBPATH_CLOCK_V1_GM_UUID = Arrays.asList("v1", "gmUuid");
    List<String> SUBPATH_CLOCK_V1_SUBDOMAIN = Arrays.asList("v1", "subdomainName");
    List<String> SUBPATH_CLOCK_V1_UUID = Arrays.asList("v1", "uuid");
    List<String> SUBPATH_CLOCK_V1_MASTER_UUID = Arrays.asList("v1", "masterUuid");
    /**
     * The v2 members sit one level deeper than most clock members. For example, PATH_CLOCK_V2_DSCP
     * becomes ["clocking","v2","dscp"].
     */
    List<String> SUBPATH_CLOCK_V2_DOMAIN_NUMBER = Arrays.asList("v2", "domainNumber");
    List<String> SUBPATH_CLOCK_V2_DSCP = Arrays.asList("v2", "dscp");
    List<String> SUBPATH_CLOCK_V2_PRIORITY_1 = Arrays.asList("v2", "priority1");
    List<String> SUBPATH_CLOCK_V2_PRIORITY_2 = Arrays.asList("v2", "priority2");
    List<String> SUBPATH_CLOCK_WORD_CLOCK_STATE = Arrays.asList("wordClockState");
    List<String> SUBPATH_CLOCK_WORD_CLOCK_STATE_VALUE = Arrays.asList("wordClockState", "value");
    List<String> SUBPATH_CLOCK_PRIORITY_DANTENESS = Arrays.asList("priorityDanteness");
    List<String> SUBPATH_CLOCK_FOLLOWER_ONLY = Arrays.asList("followerOnly");

    /**
     * Each absolute clock path is PATH_CLOCKING followed by the matching subpath, collected into a
     * new list. For example, this one becomes ["clocking","capabilities"] and the next becomes
     * ["clocking","capabilities","value"]. Interface fields are initialised in textual order, and
     * Java rejects reading a later field by simple name in an initialiser, so the subpaths must
     * stay declared above these lines. Collectors.toList makes no promise about mutability, so
     * treat these lists as read-only too.
     */
    List<String> PATH_CLOCK_CAPABILITIES = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_CAPABILITIES.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_CAPABILITIES_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_CAPABILITIES_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_EXT_CAPABILITIES = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_EXT_CAPABILITIES.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_EXT_CAPABILITIES_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_EXT_CAPABILITIES_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_EXT_WRITE_FLAGS = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_EXT_WRITE_FLAGS.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_EXT_WRITE_FLAGS_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_EXT_WRITE_FLAGS_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_STATE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_STATE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_STATE_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_STATE_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_DRIFT = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_DRIFT.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_MAX_DRIFT = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_MAX_DRIFT.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_PRIORITY_MAPPING = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_PRIORITY_MAPPING.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_MUTE_STATE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_MUTE_STATE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_MUTE_STATE_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_MUTE_STATE_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_PORTS = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_PORTS.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_PREFERRED_LOCKED = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_PREFERRED_LOCKED.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_PREFERRED = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_PREFERRED.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_SERVO_STATE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_SERVO_STATE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_SERVO_STATE_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_SERVO_STATE_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_SOURCE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_SOURCE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_SOURCE_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_SOURCE_VALUE.stream()).collect(Collectors.toList());
    /**
     * Because the subpath already holds two elements, this path has three levels:
     * ["clocking","v1","stratum"].
     */
    List<String> PATH_CLOCK_STRATUM = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_STRATUM.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_UNICAST_DELAY_REQUESTS = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_UNICAST_DELAY_REQUESTS.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V1_GM_UUID = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V1_GM_UUID.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V1_SUBDOMAIN = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V1_SUBDOMAIN.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V1_UUID = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V1_UUID.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V1_MASTER_UUID = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V1_MASTER_UUID.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V2_DOMAIN_NUMBER = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V2_DOMAIN_NUMBER.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V2_DSCP = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V2_DSCP.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V2_PRIORITY_1 = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V2_PRIORITY_1.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_V2_PRIORITY_2 = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_V2_PRIORITY_2.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_WORD_CLOCK_STATE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_WORD_CLOCK_STATE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_WORD_CLOCK_STATE_VALUE = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_WORD_CLOCK_STATE_VALUE.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_PRIORITY_DANTENESS = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_PRIORITY_DANTENESS.stream()).collect(Collectors.toList());
    List<String> PATH_CLOCK_FOLLOWER_ONLY = Stream.concat(PATH_CLOCKING.stream(), SUBPATH_CLOCK_FOLLOWER_ONLY.stream()).collect(Collectors.toList());


    /**
     * Despite the PATH_ prefix, these clock-port lists are relative to one entry under the ports
     * node. PATH_CLOCK_PORT_STATE is just ["state"], unlike the absolute PATH_CLOCK_STATE, which
     * is ["clocking","state"].
     */
    List<String> PATH_CLOCK_PORT_ID = Arrays.asList("id");
    List<String> PATH_CLOCK_PORT_LINK_DOWN = Arrays.asList("linkDown");
    List<String> PATH_CLOCK_PORT_NETWORK_INDEX = Arrays.asList("networkIndex");
    List<String> PATH_CLOCK_PORT_PATH_TYPE = Arrays.asList("pathType");
    List<String> PATH_CLOCK_PORT_PATH_TYPE_VALUE = Arrays.asList("pathType", "value");
    List<String> PATH_CLOCK_PORT_PTP_VERSION = Arrays.asList("ptpVersion");
    List<String> PATH_CLOCK_PORT_STATE = Arrays.asList("state");
    List<String> PATH_CLOCK_PORT_STATE_VALUE = Arrays.asList("state", "value");
    List<String> PATH_CLOCK_PORT_UNICAST_DELAY_REQ = Arrays.asList("unicastDelayRequests");
    List<String> PATH_CLOCK_PORT_USER_DIABLED = Arrays.asList("userDisabled");
    List<String> PATH_CLOCK_PORT_V2_SYNC_INTERVAL = Arrays.asList("v2SyncInterval");
    List<String> PATH_CLOCK_PORT_V2_ANNOUNCE_INTERVAL = Arrays.asList("v2AnnounceInterval");
    List<String> PATH_CLOCK_PORT_V2_MULTICAST_TTL = Arrays.asList("v2MulticastTtl");

    /**
     * Sample rates, pullups and encoding share one layout: current, reboot, updateMode with a
     * "value" twin, and options. Each group spells its section name as a literal rather than using
     * the PROP_ constant of the same text.
     */
    List<String> PATH_SAMPLE_RATE_CURRENT = Arrays.asList("sampleRates", "current");
    List<String> PATH_SAMPLE_RATE_REBOOT = Arrays.asList("sampleRates", "reboot");
    List<String> PATH_SAMPLE_RATE_UPDATE_MODE = Arrays.asList("sampleRates", "updateMode");
    List<String> PATH_SAMPLE_RATE_UPDATE_MODE_VALUE = Arrays.asList("sampleRates", "updateMode", "value");
    List<String> PATH_SAMPLE_RATE_OPTIONS = Arrays.asList("sampleRates", "options");

    /**
     * PATH_INTERFACE_STATS is an absolute one-element path. The four PATH_IFSTATS_ lists after it
     * are relative members read inside a stats entry.
     */
    List<String> PATH_INTERFACE_STATS = Arrays.asList("interfaceStats");
    List<String> PATH_IFSTATS_TX_UTILISATION = Arrays.asList("txUtilisation");
    List<String> PATH_IFSTATS_RX_UTILISATION = Arrays.asList("rxUtilisation");
    List<String> PATH_IFSTATS_TX_ERRORS = Arrays.asList("txErrors");
    List<String> PATH_IFSTATS_RX_ERRORS = Arrays.asList("rxErrors");

    /**
     * These edkBoard paths are two levels from the root and have no _VALUE twins.
     */
    List<String> PATH_EDK_MODEL = Arrays.asList("edkBoard", "model");
    List<String> PATH_EDK_OUTPUT_PADDING = Arrays.asList("edkBoard", "outputPadding");
    List<String> PATH_EDK_DIGITAL_INPUT = Arrays.asList("edkBoard", "digitalInput");
    List<String> PATH_EDK_SRC_SYNCHRONOUS = Arrays.asList("edkBoard", "srcSynchronous");

    /**
     * Pullups adds a _VALUE path for both current and reboot, where sample rates and encoding give
     * reboot only a plain path.
     */
    List<String> PATH_PULLUPS_CURRENT = Arrays.asList("pullups", "current");
    List<String> PATH_PULLUPS_CURRENT_VALUE = Arrays.asList("pullups", "current", "value");
    List<String> PATH_PULLUPS_REBOOT = Arrays.asList("pullups", "reboot");
    List<String> PATH_PULLUPS_REBOOT_VALUE = Arrays.asList("pullups", "reboot", "value");
    List<String> PATH_PULLUPS_UPDATE_MODE = Arrays.asList("pullups", "updateMode");
    List<String> PATH_PULLUPS_UPDATE_MODE_VALUE = Arrays.asList("pullups", "updateMode", "value");
    List<String> PATH_PULLUPS_OPTIONS = Arrays.asList("pullups", "options");

    /**
     * The literal "manufacturer" here matches PROP_MANF_VERSIONS. Every manufacturer path has two
     * levels and names its member directly.
     */
    List<String> PATH_MANF_ID = Arrays.asList("manufacturer", "id");
    List<String> PATH_MANF_NAME = Arrays.asList("manufacturer", "name");
    List<String> PATH_MANF_MODEL_ID = Arrays.asList("manufacturer", "modelId");
    List<String> PATH_MANF_MODEL_NAME = Arrays.asList("manufacturer", "modelName");
    List<String> PATH_MANF_MODEL_VERSION = Arrays.asList("manufacturer", "modelVersion");
    List<String> PATH_MANF_MODEL_VERSION_STRING = Arrays.asList("manufacturer", "modelVersionString");
    List<String> PATH_MANF_SOFTWARE_VERSION = Arrays.asList("manufacturer", "softwareVersion");
    List<String> PATH_MANF_FIRMWARE_VERSION = Arrays.asList("manufacturer", "firmwareVersion");
    List<String> PATH_MANF_SERIAL_NUMBER = Arrays.asList("manufacturer", "serialNumber");
    List<String> PATH_MANF_CAPABILITIES = Arrays.asList("manufacturer", "capabilities");

    /**
     * Second elements here are taken as literals. Code that reads this section must match them
     * exactly, including the text of the portsMark key.
     */
    List<String> PATH_SWITCH_VLANS_CURRENT = Arrays.asList("switchVlans", "current");
    List<String> PATH_SWITCH_VLANS_REBOOT = Arrays.asList("switchVlans", "reboot");
    List<String> PATH_SWITCH_VLANS_PORTS_MASK = Arrays.asList("switchVlans", "portsMark");
    List<String> PATH_SWITCH_VLANS_MAX_VLANS = Arrays.asList("switchVlans", "maxVlans");

    /**
     * PATH_SWITCH_VLAN_CONFIGS is absolute. The id, name and portMasks lists after it are relative
     * to one entry in that configs node.
     */
    List<String> PATH_SWITCH_VLAN_CONFIGS = Arrays.asList("switchVlans", "configs");
    List<String> PATH_SWITCH_VLAN_CONFIG_ID = Arrays.asList("id");
    List<String> PATH_SWITCH_VLAN_CONFIG_NAME = Arrays.asList("name");
    List<String> PATH_SWITCH_LAN_CONFIG_PORTMASKS = Arrays.asList("portMasks");

    /**
     * Bridge mode paths come as node/value pairs, one pair for the supported modes and one for the
     * current mode.
     */
    List<String> PATH_HA_REMOTE_SUPPORTED_BRIDGE_MODES = Arrays.asList("haRemote", "supportedBridgeModes");
    List<String> PATH_HA_REMOTE_SUPPORTED_BRIDGE_MODES_VALUE = Arrays.asList("haRemote", "supportedBridgeModes", "value");
    List<String> PATH_HA_REMOTE_BRIDGE_MODE = Arrays.asList("haRemote", "bridgeMode");
    List<String> PATH_HA_REMOTE_BRIDGE_MODE_VALUE = Arrays.asList("haRemote", "bridgeMode", "value");

    /**
     * The encoding paths follow the same current/reboot/updateMode/options layout as sample rates.
     */
    List<String> PATH_ENCODING_CURRENT = Arrays.asList("encoding", "current");
    List<String> PATH_ENCODING_REBOOT = Arrays.asList("encoding", "reboot");
    List<String> PATH_ENCODING_UPDATE_MODE = Arrays.asList("encoding", "updateMode");
    List<String> PATH_ENCODING_UPDATE_MODE_VALUE = Arrays.asList("encoding", "updateMode", "value");
    List<String> PATH_ENCODING_OPTIONS = Arrays.asList("encoding", "options");

    /**
     * Only supported modes are listed for the clear-config section, as a node path and its "value"
     * twin.
     */
    List<String> PATH_CLEAR_CONFIG_SUPPORTED_MODES = Arrays.asList("clearConfig", "supportedModes");
    List<String> PATH_CLEAR_CONFIG_SUPPORTED_MODES_VALUE = Arrays.asList("clearConfig", "supportedModes", "value");

    /**
     * Interop keys use fixed lowercase spellings such as "aes67enabled". A path must match that
     * text exactly to resolve.
     */
    List<String> PATH_INTEROP_AES67_ENABLED = Arrays.asList("interop", "aes67enabled");
    List<String> PATH_INTEROP_AES67_REBOOT = Arrays.asList("interop", "aes67reboot");
    List<String> PATH_INTEROP_CAN_SET_RTP_ENABLED = Arrays.asList("interop", "canSetRtpEnabled");
    List<String> PATH_INTEROP_INFO_FLAGS = Arrays.asList("interop", "infoFlags");
    List<String> PATH_INTEROP_INFO_FLAGS_VALUE = Arrays.asList("interop", "infoFlags", "value");

    /**
     * The three status and config groups from here on are each two-level literal paths under their
     * own section name, with no _VALUE twins.
     */
    List<String> PATH_AVID_CARD_STATUS_APP_VERSION = Arrays.asList("avidCardStatus", "appVersion");
    List<String> PATH_AVID_CARD_STATUS_BOARD_VERSION = Arrays.asList("avidCardStatus", "boardVersion");
    List<String> PATH_AVID_CARD_STATUS_FPGA_VERSION = Arrays.asList("avidCardStatus", "fpgaVersion");

    List<String> PATH_AVID_RACK_STATUS_SRATE = Arrays.asList("avidRackStatus", "sRate");
    List<String> PATH_AVID_RACK_STATUS_MUTE_STATUS = Arrays.asList("avidRackStatus", "muteStatus");

    List<String> PATH_AVID_DANTE_CONFIG_CARD_CONFIG_STATUS = Arrays.asList("avidDanteConfig", "cardConfigStatus");
    List<String> PATH_AVID_DANTE_CONFIG_CARD_SRC_BYPASS = Arrays.asList("avidDanteConfig", "cardSrcBypass");
    List<String> PATH_AVID_DANTE_CONFIG_CARD_IDENTITY = Arrays.asList("avidDanteConfig", "cardIdentity");

    /**
     * The lock paths are two levels under "lock", and canReset is the only one with a _VALUE twin.
     */
    List<String> PATH_LOCK_STATUS_LOCKED = Arrays.asList("lock", "locked");
    List<String> PATH_LOCK_STATUS_ENROLLED = Arrays.asList("lock", "enrolled");
    List<String> PATH_LOCK_STATUS_CAN_RESET = Arrays.asList("lock", "canReset");
    List<String> PATH_LOCK_STATUS_CAN_RESET_VALUE = Arrays.asList("lock", "canReset", "value");
    List<String> PATH_LOCK_STATUS_VISIBLE_DEVICES = Arrays.asList("lock", "visibleDevices");

    /**
     * PATH_CODEC is an absolute one-element path. The type, mode and values lists after it are
     * relative and are read inside the codec node.
     */
    List<String> PATH_CODEC = Arrays.asList("codec");
    List<String> PATH_CODEC_TYPE = Arrays.asList("type");
    List<String> PATH_CODEC_TYPE_VALUE = Arrays.asList("type", "value");
    List<String> PATH_CODEC_MODE = Arrays.asList("mode");
    List<String> PATH_CODEC_MODE_VALUE = Arrays.asList("mode", "value");
    List<String> PATH_CODEC_VALUES = Arrays.asList("values");

    /**
     * RTP paths are relative to one entry, except where they start with "clocking". The clocking
     * ones are then nested inside that entry, not the root-level clocking node.
     */
    List<String> PATH_RTP_NAME = Arrays.asList("name");
    List<String> PATH_RTP_ORIGIN_NAME = Arrays.asList("originName");
    List<String> PATH_RTP_SESSION_ID = Arrays.asList("sessionId");
    List<String> PATH_RTP_SRC_ADDRESS = Arrays.asList("sourceAddress");
    /**
     * This list has the same elements as PATH_CLOCK_V2_DOMAIN_NUMBER but is a separate object.
     * equals between them returns true, while == returns false.
     */
    List<String> PATH_RTP_PTP_V2_DOMAIN_NUMBER = Arrays.asList("clocking", "v2", "domainNumber");
    List<String> PATH_RTP_AVAILABLE_FORMATS = Arrays.asList("format");
    List<String> PATH_RTP_NUM_SLOTS = Arrays.asList("numSlots");
    /**
     * The clock offset is read two levels down, through the entry's own "clocking" node.
     */
    List<String> PATH_RTP_CLOCK_OFFSET = Arrays.asList("clocking", "offset");
    /**
     * These last three RTP keys are single-level members of the same entry as the name and session
     * id above.
     */
    List<String> PATH_RTP_DESTINATION_ADDRESSES = Arrays.asList("destinationAddresses");
    List<String> PATH_RTP_DANTE_SOURCE = Arrays.asList("isDanteSource");
    List<String> PATH_RTP_MEDIA_TITLE = Arrays.asList("mediaTitle");

}

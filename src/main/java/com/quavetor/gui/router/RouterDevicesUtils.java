/*
 * Defines a fixed set of shared constants, each a StringEntity built once from a string key when
 * the class loads. Names follow a source, target and outcome pattern, grouped by prefix: router,
 * channel group, channel and AES67 flow, with three standalone keys at the end. The fields are
 * public, static and final, so other code reads them directly and cannot reassign them.
 */
package com.quavetor.gui.router;

public class RouterDevicesUtils {
    /**
     * Router-sourced keys come in threes per target (OTHER, SELF_OK and SELF_ERROR), and the
     * channel-group and channel blocks below repeat this triple shape.
     */
    public final static StringEntity ROUTER_ROUTER_OTHER = new StringEntity("ROUTER_ROUTER_OTHER");
    public final static StringEntity ROUTER_ROUTER_SELF_OK = new StringEntity("ROUTER_ROUTER_SELF_OK");
    public final static StringEntity ROUTER_ROUTER_SELF_ERROR = new StringEntity("ROUTER_ROUTER_SELF_ERROR");
    public final static StringEntity ROUTER_CHANNEL_OTHER = new StringEntity("ROUTER_CHANNEL_OTHER");
    public final static StringEntity ROUTER_CHANNEL_SELF_OK = new StringEntity("ROUTER_CHANNEL_SELF_OK");
    public final static StringEntity ROUTER_CHANNEL_SELF_ERROR = new StringEntity("ROUTER_CHANNEL_SELF_ERROR");
    public final static StringEntity ROUTER_CHANNEL_GROUP_OTHER = new StringEntity("ROUTER_CHANNEL_GROUP_OTHER");
    public final static StringEntity ROUTER_CHANNEL_GROUP_SELF_OK = new StringEntity("ROUTER_CHANNEL_GROUP_SELF_OK");
    public final static StringEntity ROUTER_CHANNEL_GROUP_SELF_ERROR = new StringEntity("ROUTER_CHANNEL_GROUP_SELF_ERROR");
    /**
     * These two pair channel group and channel in both orders and carry no outcome suffix, unlike
     * the triples around them.
     */
    public final static StringEntity CHANNEL_GROUP_CHANNEL = new StringEntity("CHANNEL_GROUP_CHANNEL");
    public final static StringEntity CHANNEL_CHANNEL_GROUP = new StringEntity("CHANNEL_CHANNEL_GROUP");
    public final static StringEntity CHANNEL_GROUP_ROUTER_OTHER = new StringEntity("CHANNEL_GROUP_ROUTER_OTHER");
    public final static StringEntity CHANNEL_GROUP_ROUTER_SELF_OK = new StringEntity("CHANNEL_GROUP_ROUTER_SELF_OK");
    public final static StringEntity CHANNEL_GROUP_ROUTER_SELF_ERROR = new StringEntity("CHANNEL_GROUP_ROUTER_SELF_ERROR");
    public final static StringEntity CHANNEL_GROUP_CHANNEL_GROUP_OTHER = new StringEntity("CHANNEL_GROUP_CHANNEL_GROUP_OTHER");
    public final static StringEntity CHANNEL_GROUP_CHANNEL_GROUP_SELF_OK = new StringEntity("CHANNEL_GROUP_CHANNEL_GROUP_SELF_OK");
    public final static StringEntity CHANNEL_GROUP_CHANNEL_GROUP_SELF_ERROR = new StringEntity("CHANNEL_GROUP_CHANNEL_GROUP_SELF_ERROR");
    public final static StringEntity CHANNEL_ROUTER_OTHER = new StringEntity("CHANNEL_ROUTER_OTHER");
    public final static StringEntity CHANNEL_ROUTER_SELF_OK = new StringEntity("CHANNEL_ROUTER_SELF_OK");
    public final static StringEntity CHANNEL_ROUTER_SELF_ERROR = new StringEntity("CHANNEL_ROUTER_SELF_ERROR");
    /**
     * Channel-to-router adds a DISABLED case beyond the usual triple.
     */
    public final static StringEntity CHANNEL_ROUTER_DISABLED = new StringEntity("CHANNEL_ROUTER_DISABLED");
    public final static StringEntity CHANNEL_CHANNEL_OTHER = new StringEntity("CHANNEL_CHANNEL_OTHER");
    public final static StringEntity CHANNEL_CHANNEL_SELF_OK = new StringEntity("CHANNEL_CHANNEL_SELF_OK");
    public final static StringEntity CHANNEL_CHANNEL_SELF_ERROR = new StringEntity("CHANNEL_CHANNEL_SELF_ERROR");
    /**
     * Channel-to-channel extends the triple with OK, DISABLED, four MISMATCH variants and ALREADY,
     * the most outcomes of any source and target pair here.
     */
    public final static StringEntity CHANNEL_CHANNEL_OK = new StringEntity("CHANNEL_CHANNEL_OK");
    public final static StringEntity CHANNEL_CHANNEL_DISABLED = new StringEntity("CHANNEL_CHANNEL_DISABLED");
    /**
     * The key string ends in CLOCK_SUBDOMAIN while the field name ends in CLOCK_DOMAIN, so code
     * that matches on the string must use the SUBDOMAIN spelling.
     */
    public final static StringEntity CHANNEL_CHANNEL_MISMATCH_CLOCK_DOMAIN = new StringEntity("CHANNEL_CHANNEL_MISMATCH_CLOCK_SUBDOMAIN");
    public final static StringEntity CHANNEL_CHANNEL_MISMATCH_RATE = new StringEntity("CHANNEL_CHANNEL_MISMATCH_RATE");
    public final static StringEntity CHANNEL_CHANNEL_MISMATCH_ENC = new StringEntity("CHANNEL_CHANNEL_MISMATCH_ENC");
    public final static StringEntity CHANNEL_CHANNEL_MISMATCH_DATA = new StringEntity("CHANNEL_CHANNEL_MISMATCH_DATA");
    public final static StringEntity CHANNEL_CHANNEL_ALREADY = new StringEntity("CHANNEL_CHANNEL_ALREADY");
    /**
     * AES67 flow keys split only into a SELF form and a plain form per target, with no OK or ERROR
     * outcome.
     */
    public final static StringEntity AES67FLOW_ROUTER_SELF = new StringEntity("AES67FLOW_ROUTER_SELF");
    public final static StringEntity AES67FLOW_ROUTER = new StringEntity("AES67FLOW_ROUTER");
    public final static StringEntity AES67FLOW_CHANNEL_SELF = new StringEntity("AES67FLOW_CHANNEL_SELF");
    public final static StringEntity AES67FLOW_CHANNEL = new StringEntity("AES67FLOW_CHANNEL");
    public final static StringEntity AES67FLOW_CHANNEL_GROUP_SELF = new StringEntity("AES67FLOW_CHANNEL_GROUP_SELF");
    public final static StringEntity AES67FLOW_CHANNEL_GROUP = new StringEntity("AES67FLOW_CHANNEL_GROUP");
    /**
     * This router-to-router key sits apart from the router triple at the top of the class.
     */
    public final static StringEntity ROUTER_ROUTER_SUBNET_MISMATCH = new StringEntity("ROUTER_ROUTER_SUBNET_MISMATCH");
    /**
     * Unlike the other fields, these two keys differ from their field names and contain spaces, so
     * a lookup by field name will not find them.
     */
    public final static StringEntity DOMAIN_CAPABILITY_ACCESS_DENIED = new StringEntity("ACCESS DENIED");
    public final static StringEntity VIRTUAL_TO_LEGACY_ACCESS_DENIED = new StringEntity("VIRTUAL TO UNMANAGED ENROLLED");
}

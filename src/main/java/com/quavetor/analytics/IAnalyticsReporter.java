/*
 * Sets the contract for analytics reporters: a fixed set of tag constants naming UI, routing and
 * configuration events, plus calls to record events and actions and to end reporting. Each
 * constant's value is the same as its name, so tags read the same in code and in the output. In
 * the shown implementations, records are queued for a background thread, and waitPending or abort
 * must be called before the program exits so the queue is drained.
 */
package com.quavetor.analytics;

import com.quavetor.model.json.JsonObject;

public interface IAnalyticsReporter {
    String APPLICATION_LAUNCHED = "APPLICATION_LAUNCHED";
    String APPLICATION_TERMINATED = "APPLICATION_TERMINATED";
    String CONFIGURE_LANGUAGE = "CONFIGURE_LANGUAGE";
    String CONFIGURE_BETA_PROGRAM = "CONFIGURE_BETA_PROGRAM";
    String CONFIGURE_THEME = "CONFIGURE_THEME";
    String CONFIGURE_UISCALE = "CONFIGURE_UISCALE";
    String TAB_CHANGED = "TAB_CHANGED";
    String DEVICE_FRAME_OPENED = "DEVICE_FRAME_OPENED";
    String DEVICE_FRAME_CLOSED = "DEVICE_FRAME_CLOSED";
    String DEVICE_FRAME_TAB_CHANGED = "DEVICE_FRAME_TAB_CHANGED";
    String USER_IS_IDLE = "USER_IS_IDLE";
    String USER_IS_ONLINE = "USER_IS_ONLINE";
    String CONFIGURE_ROUTING_VIEW_AXIS = "CONFIGURE_ROUTING_VIEW_AXIS";
    String CONFIGURE_CHANNEL_GROUPS = "CONFIGURE_CHANNEL_GROUPS";
    String PRESET_SAVED = "PRESET_SAVED";
    String PRESET_LOADED = "PRESET_LOADED";
    String FILTER_STATE_CHANGED = "FILTER_STATE_CHANGED";
    String RTP_MODE_CHANGED = "RTP_MODE_CHANGED";
    String UNICAST_PORT_CHANGED = "UNICAST_PORT_CHANGED";
    String RTP_PAYLOAD_TYPE_CHANGED = "RTP_PAYLOAD_TYPE_CHANGED";
    String RTP_FLOW_FORMAT_CHANGED = "RTP_FLOW_FORMAT_CHANGED";
    String RTP_LATENCY_CHANGED = "RTP_LATENCY_CHANGED";
    String AES67_MULTICAST_PREFIX_CHANGED = "AES67_MULTICAST_PREFIX_CHANGED";
    String AES67_CLOCKING_MODE_CHANGED = "AES67_CLOCKING_MODE_CHANGED";
    String CLOCK_PARAMETERS_UPDATED = "CLOCK_PARAMETERS_UPDATED";
    String CLOCK_PARAMETERS_COPIED = "CLOCK_PARAMETERS_COPIED";
    String TX_FLOW_CREATED = "TX_FLOW_CREATED";
    String TX_FLOWS_DELETED = "TX_FLOWS_DELETED";
    String GRID_VIEW_SUBSCRIPTION_CREATED = "GRID_VIEW_SUBSCRIPTION_CREATED";
    String RECEIVE_TAB_SUBSCRIPTION_CREATED = "RECEIVE_TAB_SUBSCRIPTION_CREATED";
    String LEGACY_ASSOCIATED_DEVICE_FOUND = "LEGACY_ASSOCIATED_DEVICE_FOUND";
    String VIEW_FLOW_SDP = "VIEW_FLOW_SDP";
    String COPY_FLOW_SDP = "COPY_FLOW_SDP";
    String MANAGE_EXTERNAL_SDPS = "MANAGE_EXTERNAL_SDPS";

    /**
     * Records a tagged event with optional metadata; the shown implementations add the type,
     * instance id and timestamp themselves.
     */
    void submitEvent(String eventTag, JsonObject metadata);
    /**
     * source may be null; when present, the shown implementations record only its class name.
     */
    void submitAction(String actionType, Object source, JsonObject metadata);
    /**
     * Blocks until queued records are handled; in the shown implementations the reporter accepts
     * no more records afterwards.
     */
    void waitPending();
    /**
     * What abort does depends on the implementation: the console reporter ignores it, while the
     * file reporter drains its queue and deletes its output file.
     */
    void abort();
}

package com.quavetor.conmon.quavetor;

/**
 * Representation of the {@link Messages#MSG_TYPE_NWK_PORT_CONFIG} message.
 *
 */
public class PortConfig {

    /**
     * Every field is boxed. The port ID comes from the constructor and may be null. The others
     * stay null until their setter is called, so null marks a value that was not set.
     */
    private Integer mPortId;
    private Integer mV2SyncInterval;
    private Integer mV2AnnounceInterval;
    private Integer mMulticastTTL;

    /**
     * Create a port config.
     * @param portId the port ID.
     */
    public PortConfig(Integer portId) {
        mPortId = portId;
    }

    /**
     * Set the port ID.
     * @param portId the port ID.
     */
    public void setPortId(Integer portId) {
        mPortId = portId;
    }

    /**
     * Get the port ID.
     * @return the port ID.
     */
    public Integer getPortId() {
        return mPortId;
    }

    /**
     * Set the v2 sync interval.
     * @param interval the v2 sync interval.
     */
    public void setV2SyncInterval(Integer interval) {
        mV2SyncInterval = interval;
    }

    /**
     * Get the v2 sync interval.
     * @return the v2 sync interval.
     */
    public Integer getV2SyncInterval() {
        return mV2SyncInterval;
    }

    /**
     * Set the v2 announce interval.
     * @param interval the v2 announce interval.
     */
    public void setV2AnnounceInterval(Integer interval) {
        mV2AnnounceInterval = interval;
    }

    /**
     * Get the v2 announce interval.
     * @return the v2 announce interval.
     */
    public Integer getV2AnnounceInterval() {
        return mV2AnnounceInterval;
    }

    /**
     * Set the multicast TTL.
     * @param ttl the multicast TTL.
     */
    public void setMulticastTTL(Integer ttl) {
        mMulticastTTL = ttl;
    }

    /**
     * Get the multicast TTL
     * @return the multicast TTL.
     */
    public Integer getMulticastTTL() {
        return mMulticastTTL;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        // Unset fields print as null, e.g. PortConfig{portId=1, v2SyncInterval=null,
        // v2AnnounceInterval=null, multicastTTL=null}.
        return "PortConfig{" +
                "portId=" + mPortId +
                ", v2SyncInterval=" + mV2SyncInterval +
                ", v2AnnounceInterval=" + mV2AnnounceInterval +
                ", multicastTTL=" + mMulticastTTL +
                '}';
    }
}

package com.quavetor.conmon.quavetor;

/**
 * Representation of the PortStatusExt3 structure in the {@link Messages#MSG_TYPE_NWK_PORT_STATUS_EXT3}
 * message.
 *
 */
public class PortStatusExt3 {

    /**
     * Set only in the constructor and held as plain ints, so unlike PortConfig there is no null to
     * mark a missing value.
     */
    private int mNetworkIndex;
    private int mV2SyncInterval;
    private int mV2AnnounceInterval;
    private int mV2MulticastTtl;

    /**
     * Create a port status ext3.
     * @param networkIndex the index of the network.
     * @param syncInterval the v2 sync interval.
     * @param announceInterval the v2 announce interval.
     * @param multicastTtl the v2 multicast TTL.
     */
    public PortStatusExt3(int networkIndex, int syncInterval, int announceInterval,
                          int multicastTtl) {
        // The constructor parameters drop the v2 prefix: syncInterval fills mV2SyncInterval,
        // announceInterval fills mV2AnnounceInterval, multicastTtl fills mV2MulticastTtl.
        mNetworkIndex = networkIndex;
        mV2SyncInterval = syncInterval;
        mV2AnnounceInterval = announceInterval;
        mV2MulticastTtl = multicastTtl;
    }

    /**
     * Get the index of the network.
     * @return the index of the network.
     */
    public int getNetworkIndex() {
        return mNetworkIndex;
    }
    /** Get the v2 sync interval.
     * @return the v2 sync interval.
     */
    public int getV2SyncInterval() {
        return mV2SyncInterval;
    }
    /** Get the v2 announce interval.
     * @return the v2 announce interval.
     */
    public int getV2AnnounceInterval() {
        return mV2AnnounceInterval;
    }
    /** Get the v2 multicast TTL.
     * @return the v2 multicast TTL.
     */
    public int getV2MulticastTtl() {
        return mV2MulticastTtl;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        return "PortStatusExt3{" +
                "networkIndex=" + mNetworkIndex +
                ", v2SyncInterval=" + mV2SyncInterval +
                ", v2AnnounceInterval=" + mV2AnnounceInterval +
                ", v2MulticastTtl=" + mV2MulticastTtl +
                '}';
    }
}

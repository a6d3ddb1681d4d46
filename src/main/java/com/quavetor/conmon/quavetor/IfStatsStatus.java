package com.quavetor.conmon.quavetor;

/**
 * Representation of the {@link Messages#MSG_TYPE_NWK_IFSTATS_STATUS} message.
 *
 */
public class IfStatsStatus extends QuavetorMessage {

    private int mCapabilities;
    /**
     * Array held by reference, not copied. It may be null, which numIfStats reports as zero.
     */
    private IfStats[] mIfStats;

    /**
     * Create an IF stats status.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayMS the congestion delay.
     * @param capabilities the capabilities.
     * @param ifStats the IF stats.
     */
    public IfStatsStatus(int version, int type, long congestionDelayMS, int capabilities, IfStats[] ifStats) {
        super(version, type, congestionDelayMS);
        mCapabilities = capabilities;
        mIfStats = ifStats;
    }

    // Capabilities
    /**
     * The capabilities.
     * @return the capabilities bitmask.
     */
    public int getCapabilities() {
        return mCapabilities;
    }

    // IF Stats
    /**
     * The number of IF stats.
     * @return the number of IF stats.
     */
    public int numIfStats() {
        return mIfStats != null ? mIfStats.length : 0;
    }

    /**
     * The IF stats at the given index.
     * @param index the index.
     * @return the IF stats at the given index.
     */
    public IfStats ifStatsAtIndex(int index) {
        // index must be in 0..numIfStats()-1. A null array or an index outside that range throws
        // rather than returning null.
        return mIfStats[index];
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // Capabilities print as hex, e.g. 18 gives capabilities=0x12.
        sb.append(" capabilities=0x").append(Integer.toHexString(mCapabilities));
        sb.append(" numIfStats=").append(numIfStats());
        if (mIfStats != null) {
            sb.append(" ifStats=[");
            for (int i = 0; i < mIfStats.length; i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append("IfStats").append(i).append("(").append(mIfStats[i].toString()).append(")");
            }
            sb.append("]");
        }
        return sb.toString();
    }
}

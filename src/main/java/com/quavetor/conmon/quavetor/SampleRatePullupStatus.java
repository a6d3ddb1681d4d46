package com.quavetor.conmon.quavetor;

import java.util.Arrays;

/**
 * Message representing the {@link com.quavetor.conmon.quavetor.Messages#MSG_TYPE_AVB_SAMPLE_RATE_PULLUP_STATUS}
 * message.
 */
public class SampleRatePullupStatus extends Uint32Status {

    private String mSubdomainName;

    /**
     * Create a SampleRatePullupStatus.
     *
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     * @param mode the mode.
     * @param flags the flags.
     * @param currentValue the current value.
     * @param rebootValue the reboot value.
     * @param subdomainName the subdomain name.
     * @param availableValues the available values
     */
    public SampleRatePullupStatus(int version, int type, long congestionDelayUS, int mode, int flags,
                                  long currentValue, long rebootValue, String subdomainName, long[] availableValues) {
        super(version, type, congestionDelayUS, mode, flags, currentValue, rebootValue, availableValues);
        // Only the subdomain name is stored here. Every other value goes to the Uint32Status
        // constructor.
        mSubdomainName = subdomainName;
    }

    /**
     * The subdomain name.
     *
     * @return the subdomain name.
     */
    public String getSubdomainName() {
        return mSubdomainName;
    }

    public String toString() {
        // Written out field by field, not via super.toString(). Arrays.toString prints a null
        // array as null and otherwise as, e.g., [1, 2].
        return "SampleRatePullupStatus{" +
            "version=" + getVersion() + ", type=" + getType() + ", congestionDelayUS=" + getCongestionDelayUS() +
            ", mode=" + getMode() + ", flags=" + getFlags() + ", currentValue=" + getCurrentValue() +
            ", rebootValue=" + getRebootValue() + ", subdomainName='" + mSubdomainName + '\'' +
            ", availableValues=" + Arrays.toString(getAvailableValues()) +
            '}';
    }
}

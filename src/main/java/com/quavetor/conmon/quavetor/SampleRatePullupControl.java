package com.quavetor.conmon.quavetor;

/**
 * Message representing the {@link com.quavetor.conmon.quavetor.Messages#MSG_TYPE_AVB_SAMPLE_RATE_PULLUP_CONTROL}
 * message.
 */
public class SampleRatePullupControl extends Uint32Control {

    /**
     * Null until setSubdomainName is called.
     */
    private String mSubdomainName;

    /**
     * Create a SampleRatePullupControl.
     *
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     */
    public SampleRatePullupControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    /**
     * Set the AVB subdomain name.
     *
     * @param name the subdomain name.
     */
    public void setSubdomainName(String name) {
        mSubdomainName = name;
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
        // Built from getVersion, getType and getCongestionDelayUS, not super.toString(), so only
        // those and the subdomain name appear. A null name prints as 'null' in quotes.
        return "SampleRatePullupControl{" +
            "version=" + getVersion() + ", type=" + getType() + ", congestionDelayUS=" + getCongestionDelayUS() +
            ", subdomainName='" + mSubdomainName + '\'' +
            '}';
    }
}

/*
 * Holds a clocking configuration request as a set of optional values on top of the version, type
 * and congestion delay handed to the superclass. Each setting sits in its own boxed field that
 * starts as null and changes only when its setter is called. A caller builds a request by
 * constructing it and then calling just the setters it needs. No setter checks or limits its
 * argument. toString appends the stored values to the superclass text for logging.
 */
package com.quavetor.conmon.quavetor;

import java.util.List;

public class ClockingControl extends QuavetorMessage {
    /**
     * Every field is boxed (Integer, Boolean, List) so it can stay null until its setter runs, and
     * toString prints such a field as null.
     */
    private Integer mSource;
    private Boolean mPreferred;
    private String mSubdomainName;
    private Boolean mDantenessDisabled;
    private Integer mPriorityMapping;
    private Boolean mUnicastDelayRequests;

    private Boolean mV1UnicastDelayRequests;

    private Boolean mV2UnicastDelayRequests;

    private Integer mV2Dscp;

    private Integer mV2DomainNumber;

    private Integer mV2Priority1;

    private Integer mV2Priority2;

    /**
     * The list is kept by reference and not copied, so later changes to the caller's list show up
     * through getPortConfigs and toString.
     */
    private List<PortConfig> mPortConfigs;
    /**
     * Two fields share one declaration, and both start as null like the rest.
     */
    private Boolean mV1Enabled, mV2Enabled;

    private Boolean mFollowerOnly;

    /**
     * Sets only the superclass values, so every clocking field stays null until its matching
     * setter is called.
     */
    public ClockingControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    public void setPreferred(Boolean preferred) {
        mPreferred = preferred;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it into a primitive boolean gets a
     * NullPointerException if setPreferred was never called or was given null.
     */
    public Boolean isPreferred() {
        return mPreferred;
    }

    public void setSource(Integer source) {
        mSource = source;
    }

    public Integer getSource() {
        return mSource;
    }

    public void setSubdomainName(String subdomainName) {
        mSubdomainName = subdomainName;
    }

    public String getSubdomainName() {
        return mSubdomainName;
    }

    public void setDantenessDisabled(Boolean dantenessDisabled) {
        mDantenessDisabled = dantenessDisabled;
    }

    public Boolean isDantenessDisabled() {
        return mDantenessDisabled;
    }

    public void setPriorityMapping(Integer priorityMapping) {
        mPriorityMapping = priorityMapping;
    }

    public Integer getPriorityMapping() {
        return mPriorityMapping;
    }

    public void setUnicastDelayRequests(Boolean unicastDelayRequests) {
        mUnicastDelayRequests = unicastDelayRequests;
    }

    public Boolean isUnicastDelayRequests() {
        return mUnicastDelayRequests;
    }

    public void setV1UnicastDelayRequests(Boolean v1UnicastDelayRequests) {
        mV1UnicastDelayRequests = v1UnicastDelayRequests;
    }

    public Boolean isV1UnicastDelayRequests() {
        return mV1UnicastDelayRequests;
    }
    public void setV2UnicastDelayRequests(Boolean v2UnicastDelayRequests) {
        mV2UnicastDelayRequests = v2UnicastDelayRequests;
    }

    public Boolean isV2UnicastDelayRequests() {
        return mV2UnicastDelayRequests;
    }

    public void setV2Dscp(Integer v2Dscp) {
        mV2Dscp = v2Dscp;
    }

    public Integer getV2Dscp() {
        return mV2Dscp;
    }

    public void setV2DomainNumber(Integer v2DomainNumber) {
        mV2DomainNumber = v2DomainNumber;
    }

    public Integer getV2DomainNumber() {
        return mV2DomainNumber;
    }

    public void setV2Priority1(Integer v2Priority1) {
        mV2Priority1 = v2Priority1;
    }

    public Integer getV2Priority1() {
        return mV2Priority1;
    }

    public void setV2Priority2(Integer v2Priority2) {
        mV2Priority2 = v2Priority2;
    }

    public Integer getV2Priority2() {
        return mV2Priority2;
    }

    public void setFollowerOnly(Boolean followerOnly) {
        mFollowerOnly = followerOnly;
    }

    public Boolean isFollowerOnly() {
        return mFollowerOnly;
    }

    public void setV1Enabled(Boolean v1Enabled) {
        mV1Enabled = v1Enabled;
    }

    public Boolean isV1Enabled() {
        return mV1Enabled;
    }

    public void setV2Enabled(Boolean v2Enabled) {
        mV2Enabled = v2Enabled;
    }

    public Boolean isV2Enabled() {
        return mV2Enabled;
    }

    public void setPortConfigs(List<PortConfig> portConfigs) {
        mPortConfigs = portConfigs;
    }

    public List<PortConfig> getPortConfigs() {
        return mPortConfigs;
    }

    /**
     * Writes a space-separated name=value list after the superclass text, e.g. " source=2
     * preferred=true subdomainName=null ...", and renders portConfigs with the list's own
     * toString.
     */
    @Override
    public String toString() {
        return super.toString()
                + " source=" + mSource
                + " preferred=" + mPreferred
                + " subdomainName=" + mSubdomainName
                + " unicastDelayRequests=" + mUnicastDelayRequests
                + " v1UnicastDelayRequests=" + mV1UnicastDelayRequests
                + " v2UnicastDelayRequests=" + mV2UnicastDelayRequests
                + " v2Dscp=" + mV2Dscp
                + " v2DomainNumber=" + mV2DomainNumber
                + " v2Priority1=" + mV2Priority1
                + " v2Priority2=" + mV2Priority2
                + " v1Enabled=" + mV1Enabled
                + " v2Enabled=" + mV2Enabled
                + " followerOnly=" + mFollowerOnly
                + " portConfigs=" + mPortConfigs;
    }
}

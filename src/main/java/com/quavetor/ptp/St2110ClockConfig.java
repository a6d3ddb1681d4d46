/*
 * Holds one set of PTP clock settings in ten nullable boxed fields. They are filled all at once by
 * the ten-argument constructor or copy, or one at a time by setters that take primitives. Getters
 * hand back the boxed value, so unboxing an unset field into a primitive throws
 * NullPointerException. equals walks the fields in declaration order and stops at the first
 * mismatch, and toString prints every field, with the DSCP in hex. No field is range-checked and
 * no call order is enforced.
 */
package com.quavetor.ptp;

/**
 * Holds PTP clock settings as boxed values, so each can be null. The no-argument constructor
 * leaves every field null.
 */
public class St2110ClockConfig {
    // Danteness
    private Boolean mDantenessEnabled;

    // PTPv1
    private Integer mPtpPriorityMapping;
    /**
     * Null here means the value was never set or was passed or copied in as null; the setter can
     * only store true or false.
     */
    private Boolean mPtpV1MulticastEnabled;

    // PTPv2
    private Integer mPtpV2Dscp;
    /**
     * Each PTPv2 value is stored exactly as passed, since nothing in this class checks ranges, so
     * setPtpV2Dscp(300) is kept and printed as is.
     */
    private Integer mPtpV2DomainNumber;
    private Integer mPtpV2Priority1;
    private Integer mPtpV2Priority2;
    private Integer mPtpV2SyncInterval;
    private Integer mPtpV2AnnounceInterval;
    private Integer mPtpV2MulticastTtl;

    /**
     * After all ten setters have run, every field is non-null, which is the state equals needs on
     * the instance it is called on.
     */
    public St2110ClockConfig() { }

    /**
     * Stores each argument as given, nulls included. This and copy are the only ways to put a null
     * into a field, since the setters take primitives.
     */
    public St2110ClockConfig(Boolean dantenessEnabled, Integer ptpPriorityMapping, Boolean ptpV1MulticastEnabled, Integer ptpV2Dscp, Integer ptpV2DomainNumber, Integer ptpV2Priority1, Integer ptpV2Priority2, Integer ptpV2SyncInterval, Integer ptpV2AnnounceInterval, Integer ptpV2MulticastTtl) {
        // Assignment is direct, with no checks; Integer and Boolean are immutable, so the caller
        // cannot later change the values this object holds.
        mDantenessEnabled = dantenessEnabled;
        mPtpPriorityMapping = ptpPriorityMapping;
        mPtpV1MulticastEnabled = ptpV1MulticastEnabled;
        mPtpV2Dscp = ptpV2Dscp;
        mPtpV2DomainNumber = ptpV2DomainNumber;
        mPtpV2Priority1 = ptpV2Priority1;
        mPtpV2Priority2 = ptpV2Priority2;
        mPtpV2SyncInterval = ptpV2SyncInterval;
        mPtpV2AnnounceInterval = ptpV2AnnounceInterval;
        mPtpV2MulticastTtl = ptpV2MulticastTtl;
    }

    /**
     * Copies each boxed value from the source as it stands, so a null field in from is copied as
     * null.
     */
    public void copy(St2110ClockConfig from) {
        // from must be non-null, or the first getter call throws NullPointerException before any
        // field changes. Because the boxed values are immutable, sharing them leaves the two
        // objects independent afterwards.
        mDantenessEnabled = from.isDantenessEnabled();
        mPtpPriorityMapping = from.getPtpPriorityMapping();
        mPtpV1MulticastEnabled = from.isPtpV1MulticastEnabled();
        mPtpV2Dscp = from.getPtpV2Dscp();
        mPtpV2DomainNumber = from.getPtpV2DomainNumber();
        mPtpV2Priority1 = from.getPtpV2Priority1();
        mPtpV2Priority2 = from.getPtpV2Priority2();
        mPtpV2SyncInterval = from.getPtpV2SyncInterval();
        mPtpV2AnnounceInterval = from.getPtpV2AnnounceInterval();
        mPtpV2MulticastTtl = from.getPtpV2MulticastTtl();
    }

    /**
     * Takes St2110ClockConfig rather than Object, so Java picks it only when the argument's static
     * type is St2110ClockConfig.
     */
    public boolean equals(St2110ClockConfig other) {
        // A true result needs all ten pairs equal by value, e.g. two distinct Integer objects both
        // holding 5 still match.
        if (other == null) return false;
        // Every field of this object must be non-null, or the call throws NullPointerException. A
        // null field in other just compares unequal.
        return isDantenessEnabled().equals(other.isDantenessEnabled()) &&
               getPtpPriorityMapping().equals(other.getPtpPriorityMapping()) &&
               isPtpV1MulticastEnabled().equals(other.isPtpV1MulticastEnabled()) &&
               getPtpV2Dscp().equals(other.getPtpV2Dscp()) &&
               getPtpV2DomainNumber().equals(other.getPtpV2DomainNumber()) &&
               getPtpV2Priority1().equals(other.getPtpV2Priority1()) &&
               getPtpV2Priority2().equals(other.getPtpV2Priority2()) &&
               getPtpV2SyncInterval().equals(other.getPtpV2SyncInterval()) &&
               getPtpV2AnnounceInterval().equals(other.getPtpV2AnnounceInterval()) &&
               getPtpV2MulticastTtl().equals(other.getPtpV2MulticastTtl());
    }

    /**
     * Code such as boolean b = isDantenessEnabled() throws NullPointerException when this field
     * was never set.
     */
    public Boolean isDantenessEnabled() {
        return mDantenessEnabled;
    }

    /**
     * Autoboxing turns the primitive into a Boolean, so after this call the field is never null.
     */
    public void setDantenessEnabled(boolean dantenessEnabled) {
        this.mDantenessEnabled = dantenessEnabled;
    }

    public Integer getPtpPriorityMapping() {
        return mPtpPriorityMapping;
    }

    public void setPtpPriorityMapping(int ptpPriorityMapping) {
        this.mPtpPriorityMapping = ptpPriorityMapping;
    }

    public Boolean isPtpV1MulticastEnabled() {
        return mPtpV1MulticastEnabled;
    }

    public void setPtpV1MulticastEnabled(boolean ptpV1MulticastEnabled) {
        this.mPtpV1MulticastEnabled = ptpV1MulticastEnabled;
    }

    public Integer getPtpV2Dscp() {
        return mPtpV2Dscp;
    }

    public void setPtpV2Dscp(int ptpV2Dscp) {
        this.mPtpV2Dscp = ptpV2Dscp;
    }

    public Integer getPtpV2DomainNumber() {
        return mPtpV2DomainNumber;
    }

    public void setPtpV2DomainNumber(int ptpV2DomainNumber) {
        this.mPtpV2DomainNumber = ptpV2DomainNumber;
    }

    public Integer getPtpV2Priority1() {
        return mPtpV2Priority1;
    }

    public void setPtpV2Priority1(int ptpV2Priority1) {
        this.mPtpV2Priority1 = ptpV2Priority1;
    }

    public Integer getPtpV2Priority2() {
        return mPtpV2Priority2;
    }

    public void setPtpV2Priority2(int ptpV2Priority2) {
        this.mPtpV2Priority2 = ptpV2Priority2;
    }

    public Integer getPtpV2SyncInterval() {
        return mPtpV2SyncInterval;
    }

    public void setPtpV2SyncInterval(int ptpV2SyncInterval) {
        this.mPtpV2SyncInterval = ptpV2SyncInterval;
    }

    public Integer getPtpV2AnnounceInterval() {
        return mPtpV2AnnounceInterval;
    }

    public void setPtpV2AnnounceInterval(int ptpV2AnnounceInterval) {
        this.mPtpV2AnnounceInterval = ptpV2AnnounceInterval;
    }

    public Integer getPtpV2MulticastTtl() {
        return mPtpV2MulticastTtl;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public void setPtpV2MulticastTtl(int ptpV2MulticastTtl) {
        this.mPtpV2MulticastTtl = ptpV2MulticastTtl;
    }

    @Override
    public String toString() {
        // The DSCP is printed in hex, so 46 becomes 0x2e; when it is null the conditional yields
        // the text null after the fixed 0x prefix, giving 0xnull.
        return "St2110ClockingParams{" +
                "mDantenessEnabled=" + mDantenessEnabled +
                ", mPtpPriorityMapping=" + mPtpPriorityMapping +
                ", mPtpV1MulticastEnabled=" + mPtpV1MulticastEnabled +
                ", mPtpV2Dscp=0x" + (mPtpV2Dscp == null ? "null" : Integer.toHexString(mPtpV2Dscp)) +
                ", mPtpV2DomainNumber=" + mPtpV2DomainNumber +
                ", mPtpV2Priority1=" + mPtpV2Priority1 +
                ", mPtpV2Priority2=" + mPtpV2Priority2 +
                ", mPtpV2SyncInterval=" + mPtpV2SyncInterval +
                ", mPtpV2AnnounceInterval=" + mPtpV2AnnounceInterval +
                ", mPtpV2MulticastTtl=" + mPtpV2MulticastTtl +
                '}';
    }


}

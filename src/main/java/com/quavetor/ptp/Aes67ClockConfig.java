/*
 * Keeps one set of PTP clock settings for an AES67 setup as boxed values that stay null until
 * assigned, and offers field-by-field copy, comparison and a printable form. The eight fields are
 * read and written through the matching getters and setters, and copy and equals both work through
 * those accessors.
 */
package com.quavetor.ptp;

public class Aes67ClockConfig {

    /**
     * Boxed types let each setting be unset (null). The no-argument constructor leaves all of them
     * null, while the setters take primitives and so always store a non-null value.
     */
    private Boolean mDantenessEnabled;
    private Integer mPtpPriorityMapping;
    private Boolean mPtpV1MulticastEnabled;
    private Integer mPtpV2Dscp;
    private Integer mPtpV2DomainNumber;
    private Integer mPtpV2Priority1;
    private Integer mPtpV2Priority2;
    private Integer mPtpV2MulticastTtl;

    // Leaves all values unset.
    public Aes67ClockConfig() {
        super();
    }

    /**
     * Only the priority mapping is a primitive int here, so it is always set. The other arguments
     * may be null and are stored as given.
     */
    public Aes67ClockConfig(Boolean isDantenessEnabled, int ptpPriorityMapping, Boolean isPtpV1MulticastEnabled, Integer ptpV2Dscp, Integer ptpV2DomainNumber, Integer ptpV2Priority1, Integer ptpV2Priority2, Integer ptpV2MulticastTtl) {
        super();
        mDantenessEnabled = isDantenessEnabled;
        mPtpPriorityMapping = ptpPriorityMapping;
        mPtpV1MulticastEnabled = isPtpV1MulticastEnabled;
        mPtpV2Dscp = ptpV2Dscp;
        mPtpV2DomainNumber = ptpV2DomainNumber;
        mPtpV2Priority1 = ptpV2Priority1;
        mPtpV2Priority2 = ptpV2Priority2;
        mPtpV2MulticastTtl = ptpV2MulticastTtl;
    }

    /**
     * Reads each field of the source through its getter and passes it to a primitive setter. Every
     * field of the source must therefore be non-null, since an unset one fails when it is unboxed.
     */
    public void copy(Aes67ClockConfig copy) {
        this.setDantenessEnabled(copy.isDantenessEnabled());
        this.setPtpPriorityMapping(copy.getPtpPriorityMapping());
        this.setPtpV1MulticastEnabled(copy.isPtpV1MulticastEnabled());
        this.setPtpV2Dscp(copy.getPtpV2Dscp());
        this.setPtpV2DomainNumber(copy.getPtpV2DomainNumber());
        this.setPtpV2Priority1(copy.getPtpV2Priority1());
        this.setPtpV2Priority2(copy.getPtpV2Priority2());
        this.setPtpV2MulticastTtl(copy.getPtpV2MulticastTtl());
    }

    /**
     * Overloads rather than overrides Object.equals, so it is reached only when the argument's
     * static type is Aes67ClockConfig. Each field of this object must be set, since the comparison
     * calls equals on this object's value. A null field in the argument just yields false.
     */
    public boolean equals(Aes67ClockConfig obj) {
        if (obj != null) {
            return (this.isDantenessEnabled().equals(obj.isDantenessEnabled())
                    && this.getPtpPriorityMapping().equals(obj.getPtpPriorityMapping())
                    && this.isPtpV1MulticastEnabled().equals(obj.isPtpV1MulticastEnabled())
                    && this.getPtpV2Dscp().equals(obj.getPtpV2Dscp())
                    && this.getPtpV2DomainNumber().equals(obj.getPtpV2DomainNumber())
                    && this.getPtpV2Priority1().equals(obj.getPtpV2Priority1())
                    && this.getPtpV2Priority2().equals(obj.getPtpV2Priority2())
                    && this.getPtpV2MulticastTtl().equals(obj.getPtpV2MulticastTtl()));
        } else {
            return false;
        }
    }

    public Boolean isDantenessEnabled() {
        return mDantenessEnabled;
    }

    public void setDantenessEnabled(boolean isDantenessEnabled) {
        mDantenessEnabled = isDantenessEnabled;
    }
    public Integer getPtpPriorityMapping() {
        return mPtpPriorityMapping;
    }

    public void setPtpPriorityMapping(int ptpPriorityMapping) {
        mPtpPriorityMapping = ptpPriorityMapping;
    }

    public Boolean isPtpV1MulticastEnabled() {
        return mPtpV1MulticastEnabled;
    }

    public void setPtpV1MulticastEnabled(boolean isPtpV1MulticastEnabled) {
        mPtpV1MulticastEnabled = isPtpV1MulticastEnabled;
    }

    public Integer getPtpV2Dscp() {
        return mPtpV2Dscp;
    }

    public void setPtpV2Dscp(int ptpV2Dscp) {
        mPtpV2Dscp = ptpV2Dscp;
    }

    public Integer getPtpV2DomainNumber() {
        return mPtpV2DomainNumber;
    }

    public void setPtpV2DomainNumber(int ptpV2DomainNumber) {
        mPtpV2DomainNumber = ptpV2DomainNumber;
    }

    public Integer getPtpV2Priority1() {
        return mPtpV2Priority1;
    }

    public void setPtpV2Priority1(int ptpV2Priority1) {
        mPtpV2Priority1 = ptpV2Priority1;
    }

    public Integer getPtpV2Priority2() {
        return mPtpV2Priority2;
    }

    public void setPtpV2Priority2(int ptpV2Priority2) {
        mPtpV2Priority2 = ptpV2Priority2;
    }

    public Integer getPtpV2MulticastTtl() {
        return mPtpV2MulticastTtl;
    }

    public void setPtpV2MulticastTtl(int ptpV2MulticastTtl) {
        mPtpV2MulticastTtl = ptpV2MulticastTtl;
    }

    public String toString() {
        // The DSCP is printed in hex and must be set, because it is unboxed for
        // Integer.toHexString; for example, 184 prints as 0xb8. The other fields print "null" when
        // unset.
        return "Aes67ClockingParams{" +
            "mDantenessEnabled=" + mDantenessEnabled +
            ", mPtpPriorityMapping=" + mPtpPriorityMapping +
            ", mPtpV1MulticastEnabled=" + mPtpV1MulticastEnabled +
            ", mPtpV2Dscp=0x" + Integer.toHexString(mPtpV2Dscp) +
            ", mPtpV2DomainNumber=" + mPtpV2DomainNumber +
            ", mPtpV2Priority1=" + mPtpV2Priority1 +
            ", mPtpV2Priority2=" + mPtpV2Priority2 +
            ", mPtpV2MulticastTtl=" + mPtpV2MulticastTtl + "}";
    }
}

package com.quavetor.gui.router.txflows.multicast;

/**
 * Represents the different types of multicast flows supported.
 */
public enum FlowType
{
    /**
     * Each constant carries a fixed identifier string that getIdentifier() returns unchanged.
     */
    DANTE("dante"),
    AES67_LEGACY("aes67-legacy"),
    AES67_48K("aes67-48k"),
    AES67_96K_1MS("aes67-96k-1ms"),
    AES67_96K_500US("aes67-96k-500us"),
    SMPTE_A("smpteA"),
    SMPTE_B("smpteB"),
    SMPTE_C("smpteC"),
    SMPTE_AX("smpteAX"),
    SMPTE_BX("smpteBX"),
    SMPTE_CX("smpteCX");

    private final String identifier;

    FlowType(String identifier)
    {
        this.identifier = identifier;
    }

    /**
     * Gets the string identifier of this flow type.
     * 
     * @return The string identifier
     */
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Checks if this flow type is RTP-based (not Dante).
     * 
     * @return true if RTP-based, false for Dante
     */
    public boolean isRtpType()
    {
        // Every constant except DANTE counts as RTP, including any constant added later.
        return this != DANTE;
    }

    /**
     * Checks if this flow type is SMPTE 2110-30.
     * 
     * @return true for SMPTE 2110 types, false otherwise
     */
    public boolean isSmpteType()
    {
        // The SMPTE and AES67 sets do not overlap, and together with DANTE they cover every
        // constant. A new constant must be added to the matching predicate.
        return this == SMPTE_A
            || this == SMPTE_B
            || this == SMPTE_C
            || this == SMPTE_AX
            || this == SMPTE_BX
            || this == SMPTE_CX;
    }

    /**
     * Checks if this flow type is an AES67 variant (including legacy).
     * 
     * @return true for AES67 types, false otherwise
     */
    public boolean isAes67Type()
    {
        return this == AES67_96K_1MS
            || this == AES67_96K_500US
            || this == AES67_48K
            || this == AES67_LEGACY;
    }

    /**
     * Gets the grouping identifier for this flow type ("ST2110-30" for SMPTE types).
     * 
     * @return The grouping identifier, or null if no grouping
     */
    public String getGrouping()
    {
        // Only SMPTE types have a grouping. DANTE and the AES67 types return null.
        if (isSmpteType())
        {
            return "ST2110-30";
        }
        return null;
    }
}

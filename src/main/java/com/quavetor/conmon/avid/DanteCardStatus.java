package com.quavetor.conmon.avid;

/**
 * AvidMessage for dante card status
 */
public class DanteCardStatus extends AvidMessage {

    // Dante card configuration Values
    private int mCardConfig;

    // Dante card SRC/Bypass Values
    private int mSrcBypass;

    // Dante card identity
    private int mCardIdentity;

    /**
     * All three values are stored raw as received; no bits are decoded, so the getters return them
     * unchanged.
     */
    public DanteCardStatus(int version,
                 int type,
                 long congestionDelayUS,
                 int card_config,
                 int src_bypass,
                 int card_identity) {
        super(version,
              type,
              congestionDelayUS);
        mCardConfig = card_config;
        mSrcBypass = src_bypass;
        mCardIdentity = card_identity;
    }

    // Getters for this object

    public int getCardConfigStatus() {
        // The getter name differs from the field; this returns the card config value.
        return mCardConfig;
    }

    public int getCardSrcBypass() {
        return mSrcBypass;
    }

    public int getCardIdentity() { return mCardIdentity; }

}

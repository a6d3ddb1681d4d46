package com.quavetor.conmon.avid;

/**
 * AvidMessage for dante card config
 */
public class DanteCardConfig extends AvidMessage {

    /**
     * These boxed fields stay null until their setter is called, so null marks a value that was
     * never set.
     */
    private Integer mCardId;

    private Integer mSRC;

    private Integer mCardConfig;

    // Constructor for Command structure, setters used to set the values.
    public DanteCardConfig(int version,
                           int type,
                           long congestionDelayUS) {
        // Builds a config with every value null until its setter runs.
        super(version,
              type,
              congestionDelayUS);
    }

    // Setters for this object
    public void setCardId(Integer card_id) {
        mCardId = card_id;
    }

    public void setSRC(Integer card_src) {
        mSRC = card_src;
    }

    public void setCardConfig(Integer card_config) {
        mCardConfig = card_config;
    }

    // Getters for this object

    public Integer getCardId() {
        return mCardId;
    }

    public Integer getSRC() {
        return mSRC;
    }

    public Integer getCardConfig() {
        return mCardConfig;
    }

}

package com.quavetor.conmon.quavetor;

/**
 * QuavetorMessage for SwitchVlanControl.
 */
public class SwitchVlanControl extends QuavetorMessage {

    /**
     * Set the config Id to switch to.
     */
    private Integer mConfigId;

    public SwitchVlanControl(int version,
                             int type,
                             long congestionDelayUS) {
        super(version,
              type,
              congestionDelayUS);
    }

    /**
     * The id is boxed so that null can mean no config id has been set; a new control holds null
     * until this runs, and toString then prints configId=null.
     */
    public void setConfigId(Integer configId) {
        mConfigId = configId;
    }

    // Getters for this object

    public Integer getConfigId() {
        return mConfigId;
    }

    // toString() convenience

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" configId=").append(mConfigId);
        return sb.toString();
    }

}

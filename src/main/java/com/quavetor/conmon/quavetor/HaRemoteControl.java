/*
 * Carries an optional bridge mode in a control message. The boxed field stays null until
 * setBridgeMode runs, and toString appends it after the superclass text.
 */
package com.quavetor.conmon.quavetor;

public class HaRemoteControl extends QuavetorMessage {
    private Integer mBridgeMode;

    public HaRemoteControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    public Integer getBridgeMode() {
        return mBridgeMode;
    }

    public void setBridgeMode(Integer mBridgeMode) {
        this.mBridgeMode = mBridgeMode;
    }

    @Override
    public String toString() {
        return super.toString()
                + " bridgeMode=" + mBridgeMode;
    }
}

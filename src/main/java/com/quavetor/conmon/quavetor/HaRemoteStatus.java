/*
 * Reports the supported bridge modes and the current bridge mode, both fixed by the constructor
 * and read back through getters.
 */
package com.quavetor.conmon.quavetor;

public class HaRemoteStatus extends QuavetorMessage {
    private int mSupportedBridgeModes;
    private int mBridgeMode;

    public HaRemoteStatus(int version, int type, long congestionDelayUS,
                          int supportedBridgeModes, int bridgeMode) {
        super(version, type, congestionDelayUS);
        this.mSupportedBridgeModes = supportedBridgeModes;
        this.mBridgeMode = bridgeMode;
    }

    public int getSupportedBridgeModes() {
        return mSupportedBridgeModes;
    }

    public int getBridgeMode() {
        return mBridgeMode;
    }

    /**
     * The supported modes print in hexadecimal, e.g. 6 as 0x6, while the current mode prints in
     * decimal.
     */
    @Override
    public String toString() {
        return super.toString()
                + " supportedBridgeModes=0x" + Integer.toHexString(mSupportedBridgeModes)
                + " bridgeMode=" + mBridgeMode;
    }
}

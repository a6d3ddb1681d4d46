package com.quavetor.conmon.quavetor;

/**
 * QuavetorMessage for causing a device to do a soft or factory-fresh reset
 */
public class SysResetControl extends QuavetorMessage {
    /**
     * A reboot-only soft reset.
     */
    public static final int RESET_MODE_SOFT = 0;
    /**
     * A factory-fresh reset.
     */
    public static final int RESET_MODE_FACTORY = 1;

    /**
     * The reset mode. One of RESET_MODE_SOFT or RESET_MODE_FACTORY.
     */
    private int mMode;

    /**
     * The mode starts at 0, which is RESET_MODE_SOFT, until setMode is called.
     */
    public SysResetControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    /**
     * Anything other than the two mode constants throws IllegalArgumentException and leaves the
     * current mode unchanged.
     */
    public void setMode(int mode) {
        if (mode != RESET_MODE_SOFT && mode != RESET_MODE_FACTORY) {
            throw new IllegalArgumentException();
        }
        mMode = mode;
    }

    // Getters for this object

    public int getMode() {
        return mMode;
    }

    // toString() convenience

    @Override
    public String toString() {
        String modeStr = mMode == RESET_MODE_SOFT ? "SOFT" : ( mMode == RESET_MODE_FACTORY ? "FACTORY" : String.valueOf(mMode));
        return super.toString() + " mode=" + modeStr + "(" + mMode + ")";
    }
}

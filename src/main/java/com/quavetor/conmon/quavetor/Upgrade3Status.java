package com.quavetor.conmon.quavetor;

/**
 * QuavetorMessage for Upgrade3.
 * Used to notify device upgrade progress.
 */
public class Upgrade3Status extends QuavetorMessage {

    /**
     * A representation of the upgrade progress status.
     */
    private int mUpgradeStatus;

    /**
     * Error code reported for the upgrade.
     */
    private int mErrorCode;

    /**
     * Both codes are stored exactly as received and never checked; their meaning is left to the
     * caller.
     */
    public Upgrade3Status(int version,
                          int type,
                          long congestionDelayUS,
                          int upgrade_status,
                          int error_code ) {
        super(version,
              type,
              congestionDelayUS);
        mUpgradeStatus = upgrade_status;
        mErrorCode = error_code;
    }

    // Getters for this object

    public int getUpgradeStatus() {
        return mUpgradeStatus;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    // toString() convenience

    @Override
    public String toString() {
        // Both codes print in decimal, unlike the hex flag fields printed by other status
        // messages.
        return super.toString() +
                " upgradeStatus=" + mUpgradeStatus +
                " errorCode=" + mErrorCode;
    }

}

package com.quavetor.conmon.quavetor;

/**
 * QuavetorMessage for a Uint32 setting query.
 * Used for reporting information about a Uint32 setting.
 * Generic enough to be used for many different uint32-valued settings.
 */
public class Uint32Status extends QuavetorMessage {

    /**
     * The mode of the setting.
     */
    private int mMode;

    private int mFlags;

    /**
     * The currently active value.
     */
    private long mCurrentValue;

    /**
     * The pending value which requires switch / reboot to activate.
     */
    private long mRebootValue;

    /**
     * The full set of supported values
     */
    private long[] mAvailableValues;

    /**
     * Values are held as long, which can carry the whole unsigned 32-bit range 0..4294967295 that
     * an int cannot.
     */
    public Uint32Status(int version,
                        int type,
                        long congestionDelayUS,
                        int mode,
                        int flags,
                        long currentValue,
                        long rebootValue,
                        long[] availableValues) {
        super(version,
              type,
              congestionDelayUS);
        mMode = mode;
        mCurrentValue = currentValue;
        mRebootValue = rebootValue;
        mAvailableValues = availableValues;
        mFlags = flags;
    }

    public int getMode() {
        return mMode;
    }

    public long getCurrentValue() {
        return mCurrentValue;
    }

    public long getRebootValue() {
        return mRebootValue;
    }

    /**
     * A null values array counts as zero available values.
     */
    public int numAvailableValues() {
        return mAvailableValues != null ? mAvailableValues.length : 0;
    }

    /**
     * No bounds or null check: index must be below numAvailableValues(), and a null array throws
     * as well.
     */
    public long availableValuesAtIndex(int index) {
        return mAvailableValues[index];
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller alter this
     * status.
     */
    public long[] getAvailableValues() {
        return mAvailableValues;
    }

    public int getFlags() {
        return mFlags;
    }

    // toString() convenience

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" mode=").append(mMode);
        // Integer.toHexString treats the flags as unsigned, so a set top bit prints as 80000000
        // rather than a negative number.
        sb.append(" flags=0x").append(Integer.toHexString(mFlags));
        sb.append(" currentValue=").append(mCurrentValue);
        sb.append(" rebootValue=").append(mRebootValue);
        sb.append(" numAvailableValues=").append(numAvailableValues());
        // A null values array prints only numAvailableValues=0, with no list.
        if (mAvailableValues != null) {
            sb.append(" availableValues=[");
            for (int i = 0; i < mAvailableValues.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(mAvailableValues[i]);
            }
            sb.append("]");
        }
        return sb.toString();
    }
}

package com.quavetor.conmon.avid;

/**
 * Base class for all messages for Avid devices.
 */
public class AvidMessage implements IAvidMessage {

    /**
     * The message protocol version.
     */
    private int mVersion;

    /**
     * The message type.
     */
    private int mType;

    /**
     * The message congestion delay, in microseconds.
     */
    private long mCongestionDelayUS;

    /**
     * Values are stored as given; nothing checks the version or the type.
     */
    public AvidMessage(int version, int type, long congestionDelayUS) {
        mVersion = version;
        mType = type;
        mCongestionDelayUS = congestionDelayUS;
    }

    // Getters for this object

    @Override
    public int getVersion() {
        return mVersion;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public long getCongestionDelayUS() {
        return mCongestionDelayUS;
    }

    // toString() convenience

    @Override
    public String toString() {
        // An unknown type prints as type=null, because getTypeString returns null for it.
        return "version=" + mVersion +
                " type=" + AvidMessageUtils.getTypeString(mType) +
                " delay=" + mCongestionDelayUS + "us";
    }
}

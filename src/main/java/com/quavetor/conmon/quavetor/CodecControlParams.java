/*
 * Bundles a codec parameter's type, mode, single byte value and channel mask, which are fixed at
 * construction and only read afterwards because the class has no setters.
 */
package com.quavetor.conmon.quavetor;

public class CodecControlParams {
    private byte mType;
    private byte mMode;
    private byte mParamValue;
    private int mChannelMask;

    public CodecControlParams(byte type, byte mode, byte value, int channelMask) {
        mType = type;
        mMode = mode;
        mParamValue = value;
        mChannelMask = channelMask;
    }

    public byte getParamType() {
        return mType;
    }

    public byte getParamMode() {
        return mMode;
    }

    public byte getParamValue() {
        return mParamValue;
    }

    public int getChannelMask() {
        return mChannelMask;
    }

    /**
     * The channel mask prints in hexadecimal, e.g. 5 as 0x5, while the byte fields print as signed
     * decimals, so a value byte 0x80 shows as -128.
     */
    @Override
    public String toString() {
        return "CodecControlParams{" +
                "type=" + mType +
                ", mode=" + mMode +
                ", paramValue=" + mParamValue +
                ", channelMask=0x" + Integer.toHexString(mChannelMask) +
                '}';
    }
}

/*
 * Holds one byte parameter value, set at construction and returned unchanged by its getter.
 */
package com.quavetor.conmon.quavetor;

public class CodecStatusValues {

    private byte mParamValue;

    public CodecStatusValues(byte paramValue) {
        mParamValue = paramValue;
    }

    public byte getParamValue() {
        return mParamValue;
    }
}

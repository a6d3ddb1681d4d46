/*
 * Holds one codec status entry (a type, a mode and an array of byte values) with value-based
 * equals and hashCode, so entries with the same contents compare equal.
 */
package com.quavetor.conmon.quavetor;

import java.util.Arrays;

public class CodecStatusParams {
    private byte mType;
    private byte mMode;
    private byte[] mParamValues;

    public CodecStatusParams(byte type, byte mode , byte[] value) {
        mType = type;
        mMode = mode;
        mParamValues = value;
    }

    public byte getParamType() {
        return mType;
    }

    public byte getMode() {
        return mMode;
    }

    public int getNumOfParamValues() {
        return (mParamValues != null) ? mParamValues.length : 0;
    }

    public byte[] getValueArray() {
        return mParamValues;
    }

    /**
     * Arrays.compare returns 0 for two null arrays and a non-zero value when only one is null, so
     * the value arrays must match in both null-ness and content. instanceof is false for null, so
     * equals(null) returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodecStatusParams)) {
            return false;
        }

        CodecStatusParams cstParams = (CodecStatusParams) obj;

        // check scalar values first
        if (mType != cstParams.mType) {
            return false;
        }

        if (mMode != cstParams.mMode) {
            return false;
        }

        // comparison result 0 means both value arrays are equal
        return Arrays.compare(mParamValues, cstParams.mParamValues) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, e.g. type 1, mode 2, values {5}:
        // 31*1+2=33, Arrays.hashCode gives 31+5=36, so the result is 33*31+36=1059.
        int result = mType;
        result = 31 * result + mMode;
        result = 31 * result + Arrays.hashCode(mParamValues);
        return result;
    }

    @Override
    public String toString() {
        return "CodecStatusParams{" +
                "type=" + mType +
                ", mode=" + mMode +
                ", numValues=" + getNumOfParamValues() +
                ", paramValues=" + ((mParamValues != null) ? Arrays.toString(mParamValues) : "null") +
                '}';
    }
}

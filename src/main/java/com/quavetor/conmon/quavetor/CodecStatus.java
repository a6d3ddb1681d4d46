/*
 * Carries a codec status report as an array of parameter entries given at construction.
 * getNumOfParams reports 0 for a null array, and getAvailableParamAtIndex reads an entry straight
 * from the array.
 */
package com.quavetor.conmon.quavetor;

public class CodecStatus extends QuavetorMessage {
    private CodecStatusParams[] mParamsArr;

    public CodecStatus(int version, int type, long congestionDelayUS,
                       CodecStatusParams[] paramsArr) {
        super(version, type, congestionDelayUS);
        mParamsArr = paramsArr;
    }

    public int getNumOfParams() {
        return (mParamsArr != null) ? mParamsArr.length : 0;
    }

    /**
     * Has no bounds or null check, so the index must be below getNumOfParams() or the array access
     * throws.
     */
    public CodecStatusParams getAvailableParamAtIndex(int index) {
        return mParamsArr[index];
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" numParams=").append(getNumOfParams());
        // With a null array only numParams=0 is appended, and the params list is left out
        // completely.
        if (mParamsArr != null) {
            builder.append(" params=[");
            for (int i = 0; i < mParamsArr.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(mParamsArr[i].toString());
            }
            builder.append("]");
        }
        return builder.toString();
    }
}

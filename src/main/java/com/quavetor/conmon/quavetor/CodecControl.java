/*
 * Carries one optional codec parameter in a control message. The constructor sets only the
 * superclass values, the parameter stays null until setParam stores it, and toString appends it.
 */
package com.quavetor.conmon.quavetor;

public class CodecControl extends QuavetorMessage {
    private CodecControlParams mCurrentCodecControlParam;

    public CodecControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    public void setParam(CodecControlParams paramValue) {
        mCurrentCodecControlParam = paramValue;
    }

    public CodecControlParams getParam() {
        return mCurrentCodecControlParam;
    }

    @Override
    public String toString() {
        return super.toString()
                + " codecParam=" + mCurrentCodecControlParam;
    }
}

/*
 * Reports the same four board settings as EdkBoardControl, but as primitives fixed by the
 * constructor with getters only, so every value always has a definite value. toString appends them
 * after the superclass text.
 */
package com.quavetor.conmon.quavetor;

public class EdkBoardStatus extends QuavetorMessage {
    private int mModel;
    private int mOutputPadding;
    private int mDigitalInput;
    private boolean mSrcSynchronous;

    public EdkBoardStatus(int version, int type, long congestionDelayUS,
                          int model, int outputPadding, int digitalInput, boolean srcSynchronous) {
        super(version, type, congestionDelayUS);
        this.mModel = model;
        this.mOutputPadding = outputPadding;
        this.mDigitalInput = digitalInput;
        this.mSrcSynchronous = srcSynchronous;
    }

    public int getModel() {
        return mModel;
    }

    public int getOutputPadding() {
        return mOutputPadding;
    }

    public int getDigitalInput() {
        return mDigitalInput;
    }

    /**
     * Uses the is prefix and a primitive boolean, unlike getSrcSynchronous on the control message,
     * which returns a nullable Boolean.
     */
    public boolean isSrcSynchronous() {
        return mSrcSynchronous;
    }

    @Override
    public String toString() {
        return super.toString()
                + " model=" + mModel
                + " outputPadding=" + mOutputPadding
                + " digitalInput=" + mDigitalInput
                + " srcSynchronous=" + mSrcSynchronous;
    }
}

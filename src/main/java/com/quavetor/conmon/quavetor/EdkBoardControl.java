/*
 * Holds optional board settings for a control message: model, output padding, digital input and
 * the SrcSynchronous flag. Each is a boxed field left null until its setter runs, and toString
 * lists them after the superclass text.
 */
package com.quavetor.conmon.quavetor;

public class EdkBoardControl extends QuavetorMessage {
    private Integer mModel;
    private Integer mOutputPadding;
    private Integer mDigitalInput;
    private Boolean mSrcSynchronous;

    public EdkBoardControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    public Integer getModel() {
        return mModel;
    }

    public void setModel(Integer mModel) {
        this.mModel = mModel;
    }

    public Integer getOutputPadding() {
        return mOutputPadding;
    }

    public void setOutputPadding(Integer mOutputPadding) {
        this.mOutputPadding = mOutputPadding;
    }

    public Integer getDigitalInput() {
        return mDigitalInput;
    }

    public void setDigitalInput(Integer mDigitalInput) {
        this.mDigitalInput = mDigitalInput;
    }

    /**
     * Returns a boxed Boolean under a get prefix rather than is, so unboxing it before
     * setSrcSynchronous has been called throws NullPointerException.
     */
    public Boolean getSrcSynchronous() {
        return mSrcSynchronous;
    }

    public void setSrcSynchronous(Boolean mSrcSynchronous) {
        this.mSrcSynchronous = mSrcSynchronous;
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

/*
 * Holds an EdkBoard's model, output padding, digital input and SRC-synchronous flag as model
 * component 5; they start at 0 or false and change only through the setters or copy.
 */
package com.quavetor.conmon.model;

public class EdkBoard extends Component implements IConmonModel.IEdkBoard
{

    private int mModel;
    private int mOutputPadding;
    private int mDigitalInput;
    private boolean mSrcSynchronous;

    public EdkBoard(Object parent)
    {
        super(parent, 5);
    }

    @Override
    public int getModel()
    {
        return mModel;
    }

    @Override
    public int getOutputPadding() {
        return mOutputPadding;
    }

    @Override
    public int getDigitalInput() {
        return mDigitalInput;
    }

    @Override
    public boolean isSrcSynchronous() {
        return mSrcSynchronous;
    }

    @Override
    protected void copy(IConmonModel.IComponent obj) {

        // Casts to the concrete EdkBoard rather than the IEdkBoard interface, so only another
        // EdkBoard can be the source; any other type throws ClassCastException and null fails on
        // the first getter.
        EdkBoard other = (EdkBoard)obj;
        setModel(other.getModel());
        setOutputPadding(other.getOutputPadding());
        setDigitalInput(other.getDigitalInput());
        setSrcSynchronous(other.isSrcSynchronous());
    }

    public void setModel(int model) {
        this.mModel = model;
    }

    public void setOutputPadding(int outputPadding) {
        this.mOutputPadding = outputPadding;
    }

    public void setDigitalInput(int digitalInput) {
        this.mDigitalInput = digitalInput;
    }

    public void setSrcSynchronous(boolean srcSynchronous) {
        this.mSrcSynchronous = srcSynchronous;
    }
}

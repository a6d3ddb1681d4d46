/*
 * Keeps a rack's sample rate and mute status as model component 16, each -1 until set, and copy
 * takes both from another IAvidRackStatus.
 */
package com.quavetor.conmon.model;

public class AvidRackStatus extends Component  implements IConmonModel.IAvidRackStatus {


    private int mSRate = -1; 

    private int mMuteStatus = -1; 
    public AvidRackStatus(Object parent)
    {
        super(parent, 16);
    }



    @Override
    public int getSrate()
    {
        return mSRate;
    }

    @Override
    public int getMuteStatus()
    {
        return mMuteStatus;
    }

    /**
     * The cast throws ClassCastException when obj does not implement IAvidRackStatus, and a null
     * obj fails on the first getter call.
     */
    @Override
    protected void copy(IConmonModel.IComponent obj)
    {
        IConmonModel.IAvidRackStatus status = (IConmonModel.IAvidRackStatus)obj;
        setSrate(status.getSrate());
        setMuteStatus(status.getMuteStatus());
    }

    public void setSrate(int srate)
    {
        mSRate = srate;
    }
    public void setMuteStatus(int status)
    {
        mMuteStatus = status;
    }

}

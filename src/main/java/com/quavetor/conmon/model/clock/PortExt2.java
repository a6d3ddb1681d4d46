/*
 * Mutable holder for one port's extended record: an int port id and state, plus short values for
 * PTP version, path type, link-down, user-disabled and delay-request. Each setter stores its
 * argument as given with no range checks, and the matching getter returns it unchanged, so a
 * producer fills the record field by field and readers see whatever was last set. Any field never
 * set reads as zero.
 */
package com.quavetor.conmon.model.clock;

import com.quavetor.conmon.model.IConmonModel;

public class PortExt2 implements IConmonModel.IClock.IPortExt2
{
    private int mPortId;
    private short mPtpVersion;
    private short mPathType;
    private short mLinkDown;
    private short mUserDisabled;
    private short mUdelayReq;
    /**
     * Kept as an int, unlike the short flag fields, to match getState's return type.
     */
    private int mState;

    @Override
    public int getPortId()
    {
        return mPortId;
    }

    @Override
    public short getPtpVersion()
    {
        return mPtpVersion;
    }

    @Override
    public short getPathType()
    {
        return mPathType;
    }

    @Override
    public short getLinkDown()
    {
        return mLinkDown;
    }

    @Override
    public short getUserDisabled()
    {
        return mUserDisabled;
    }

    @Override
    public short getUdelayReq()
    {
        return mUdelayReq;
    }

    @Override
    public int getState()
    {
        return mState;
    }

    public void setPortId(int portId)
    {
        mPortId = portId;
    }

    public void setPtpVersion(short ptpVersion)
    {
        mPtpVersion = ptpVersion;
    }

    public void setPathType(short pathType)
    {
        mPathType = pathType;
    }

    public void setLinkDown(short linkDown)
    {
        mLinkDown = linkDown;
    }

    public void setUserDisabled(short userDisabled)
    {
        mUserDisabled = userDisabled;
    }

    public void setUdelayReq(short udelayReq)
    {
        mUdelayReq = udelayReq;
    }

    public void setState(int state)
    {
        mState = state;
    }
}

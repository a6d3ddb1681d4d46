/*
 * Holds a card's application, FPGA and board Version values as model component 15, starting null
 * until set. The setters fill them directly, or copy reads another card status through its
 * interface getters.
 */
package com.quavetor.conmon.model;

import com.quavetor.util.Version;

public class AvidCardStatus extends Component  implements IConmonModel.IAvidCardStatus
{

    private Version mAppVersion;
    private Version mFPGAVersion;
    private Version mBoardVersion;

    public AvidCardStatus(Object parent)
    {
        super(parent, 15);
    }



    @Override
    public Version getAppVersion()
    {
        return mAppVersion;
    }

    @Override
    public Version getFPGAVersion()
    {
        return mFPGAVersion;
    }

    @Override
    public Version getBoardVersion()
    {
        return mBoardVersion;
    }

    /**
     * Stores the three references the source returns as they are, making no new Version objects,
     * so a null in the source becomes null here as well.
     */
    @Override
    protected void copy(IConmonModel.IComponent obj)
    {
        IConmonModel.IAvidCardStatus status = (IConmonModel.IAvidCardStatus)obj;
        setAppVersion(status.getAppVersion());
        setFPGAVersion(status.getFPGAVersion());
        setBoardVersion(status.getBoardVersion());
    }

    public void setAppVersion(Version version)
    {
        mAppVersion = version;
    }
    public void setFPGAVersion(Version version)
    {
        mFPGAVersion = version;
    }

    public void setBoardVersion(Version version)
    {
        mBoardVersion = version;
    }
}

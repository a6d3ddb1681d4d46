/*
 * Stores a card's config status, SRC bypass and identity as integers in model component 17. copy
 * refreshes all three from any other IAvidDanteConfig through its getters.
 */
package com.quavetor.conmon.model;

public class AvidDanteConfig extends Component  implements IConmonModel.IAvidDanteConfig {


    /**
     * Each of the three fields stays -1 until a setter or copy assigns it, so every getter returns
     * -1 before any value has been stored.
     */
    private int mCardConfig = -1; 

    private int mSRC = -1; 

    private int mCardId = -1; 

    public AvidDanteConfig(Object parent)
    {
        super(parent, 17);
    }



    @Override
    public int getCardConfigStatus()
    {
        return mCardConfig;
    }

    @Override
    public int getCardSrcBypass()
    {
        return mSRC;
    }

    @Override
    public int getCardIdentity()
    {
        return mCardId;
    }

    @Override
    protected void copy(IConmonModel.IComponent obj)
    {
        IConmonModel.IAvidDanteConfig status = (IConmonModel.IAvidDanteConfig)obj;
        setCardConfigStatus(status.getCardConfigStatus());
        setCardSrcBypass(status.getCardSrcBypass());
        setCardIdentity(status.getCardIdentity());
    }

    public void setCardSrcBypass(int src)
    {
        mSRC = src;
    }
    public void setCardConfigStatus(int adc)
    {
        mCardConfig = adc;
    }

    public void setCardIdentity(int id)
    {
        mCardId = id; 
    }

}

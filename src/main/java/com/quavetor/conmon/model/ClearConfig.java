/*
 * Holds one integer of supported modes as model component 12, set through setSupportedModes or by
 * copy.
 */
package com.quavetor.conmon.model;

public class ClearConfig extends Component  implements IConmonModel.IClearConfig

{

    private int mSupportedModes;

    public ClearConfig(Object parent)
    {
        super(parent, 12);
    }

    /**
     * flag indicating the list of support modes
     * @return
     */
    @Override
    public int getSupportedModes()
    {
        return mSupportedModes;
    }
    @Override
    protected void copy(IConmonModel.IComponent obj)
    {
        // Casts to the concrete ClearConfig, so any other IClearConfig implementation passed in
        // throws ClassCastException.
        ClearConfig other = (ClearConfig)obj;
        setSupportedModes(other.getSupportedModes());
    }

    public void setSupportedModes(int modes)
    {
        mSupportedModes = modes;
    }
}

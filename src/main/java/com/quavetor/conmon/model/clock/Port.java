/*
 * Holds a single port state as an int and turns it into text by indexing the shared
 * PORT_STATE_NAMES table.
 */
package com.quavetor.conmon.model.clock;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.ptp.IPtpConstants;

public class Port implements IConmonModel.IClock.IPort
{
    private int mPortState;

    @Override
    public int getState()
    {
        return mPortState;
    }

    @Override
    public String toString()
    {
        // The state is used directly as the array index, so a negative or too-large value throws
        // ArrayIndexOutOfBoundsException.
        return IPtpConstants.PORT_STATE_NAMES[getState()];
    }

    public void setState(int portState)
    {
        mPortState = portState;
    }

}

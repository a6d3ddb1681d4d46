/*
 * Exposes separate observable lists of TX and RX flows, plus a setter taking an IDevices instance.
 */
package com.quavetor.router;

import com.quavetor.dante.IDevices;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservableList;

public interface IMediaFlowLists
{
    public void setDevices(IDevices devices);

    public IObservableList<ITxFlow> getTxFlowList();
    public IObservableList<IRxFlow> getRxFlowList();
}

/*
 * Exposes observable receive and transmit channel lists, plus a setter for the device collection.
 */
package com.quavetor.router;

import com.quavetor.dante.IDevices;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.IObservableList;

public interface IMediaChannelLists {
    IObservableList<IRxChannel> getRxChannelList();
    IObservableList<ITxChannel> getTxChannelList();
    void setDevices(IDevices devices);
}

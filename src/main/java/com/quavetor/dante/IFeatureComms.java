/*
 * Describes the communication side of one device feature. It is an observable with an integer
 * state and a text form of that state. It links to the device, the feature model, the stats and
 * the asynchronous comms channel.
 */
package com.quavetor.dante;

import com.quavetor.client.IAsyncComms;
import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

public interface IFeatureComms extends IObservable, IUpdateConstants {
    /**
     * Updates sent to observers expose only a type string.
     */
    public interface IUpdate {
        public String getType();
    }

    public int    getCommsState();
    public String getCommsStateString();

    public IDevice        getDevice();
    public IFeatureModel  getModel();
    public IFeatureStats  getStats();

    public IAsyncComms    getAsyncComms();
}

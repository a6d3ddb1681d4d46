package com.quavetor.dante;

import com.quavetor.util.IObservableMap;

//Mapping from (something) to IDevices.

public interface IMultiDevices extends IObservableMap {
    /**
     * Returns the devices grouped under the given key.
     */
    public IDevices devicesForKey(Object key);
}

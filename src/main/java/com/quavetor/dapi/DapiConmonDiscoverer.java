/*
 * Discovers devices through a parent discoverer built with the name "ConmonDiscoverer" and the
 * value 1; reconfirmation goes by device name.
 */
package com.quavetor.dapi;

import com.quavetor.app.IApplication;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.exception.QuavetorException;

public class DapiConmonDiscoverer extends AbstractDapiDiscoverer implements IDeviceDiscoverer {

    public DapiConmonDiscoverer(IApplication application) throws QuavetorException {
        super("ConmonDiscoverer",
              1,
              application);
    }

    @Override
    public void reconfirm(IAdvertisement advertisement) {
        // A non-device advertisement causes a ClassCastException.
        IDeviceAdvertisement deviceAdvertisement = (IDeviceAdvertisement)advertisement;
        super.reconfirmDevice(deviceAdvertisement.getDeviceName());
    }
}

/*
 * Declares how devices are built and how their features are added, given an advertisement or
 * removed, each feature chosen by its int type.
 */
package com.quavetor.dante;

public interface IDeviceFactory extends IDanteConstants
{
    public String getName();
    
    public IDevice createDevice(String name, String defaultName, Networks networks, boolean adhoc, boolean legacyEnrolled);
    public void addFeature(IDevice device, int featureType);
    public void setAdvertisement(IDevice device, int featureType, IDeviceAdvertisement advertisement);
    public void removeFeature(IDevice device, int featureType);
}

/*
 * Declares the controls for triggering device rediscovery and reconfirming one named device or all
 * devices.
 */
package com.quavetor.dante;

public interface IDiscovererController
{
    public void rediscoverDevices();
    public void reconfirmDevice(String remoteDeviceName);
    public void reconfirmDevices();
}

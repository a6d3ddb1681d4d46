/*
 * Adds device-level actions to a discoverer: rediscovering everything, and reconfirming or
 * re-resolving one device by name.
 */
package com.quavetor.dante;

public interface IDeviceDiscoverer extends IDiscoverer
{
    public void rediscover();
    public void reconfirmDevice(String name);
    public void reresolveDevice(String name);
}

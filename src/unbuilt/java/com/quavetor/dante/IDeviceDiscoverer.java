package com.quavetor.dante;

/**
 * Adds forced rediscovery and reconfirmation of a single device to the base discoverer.
 */
public interface IDeviceDiscoverer extends IDiscoverer {
    /**
     * Forces a rediscovery of the network.
     */
    public void rediscover();

    /**
     * Reconfirms the presence of the specified device.
     * @param deviceId
     */
    public void reconfirmDevice(String deviceId);
}

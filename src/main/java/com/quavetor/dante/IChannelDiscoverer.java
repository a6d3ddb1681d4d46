/*
 * Channel discoverers can be asked to reconfirm the channels of one named device.
 */
package com.quavetor.dante;

public interface IChannelDiscoverer extends IDiscoverer {
    public void reconfirmDeviceChannels(String deviceName);
}

/*
 * Device advertisements expose a device name, host, port and IP address.
 */
package com.quavetor.dante;

import com.quavetor.net.IpAddress;

public interface IDeviceAdvertisement extends IAdvertisement {
    String getDeviceName();

    String getHost();

    int getPort();

    IpAddress getAddress();
}

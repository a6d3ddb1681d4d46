/*
 * A safe-mode device advertisement built on AbstractDeviceAdvertisement. One constructor passes
 * only the name, domain and interface mask, while the other also calls setTarget with a host and
 * port.
 */
package com.quavetor.safemode;

import com.quavetor.dante.AbstractDeviceAdvertisement;

public class DefaultSafeModeAdvertisement extends AbstractDeviceAdvertisement
    implements ISafeModeAdvertisement
{
    public DefaultSafeModeAdvertisement(String serviceName, String domain, int interfaceBitMask)
    {
        super(serviceName, domain, interfaceBitMask);
    }

    public DefaultSafeModeAdvertisement(String serviceName, String domain, int interfaceBitMask, String host, int port)
    {
        super(serviceName, domain, interfaceBitMask);
        setTarget(host, port);
    }
}

/*
 * Discovers router devices through the shared discoverer base, created with the name
 * "RouterDiscoverer" and type 0, and reconfirms an advertised device by its device name.
 */
package com.quavetor.dapi;

import com.quavetor.app.IApplication;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.exception.QuavetorException;

public class DapiRouterDiscoverer extends AbstractDapiDiscoverer implements IDeviceDiscoverer
{
  /**
   * Constructor.
   * 
   * @param application Owning application.
   * @throws QuavetorException
   */
  public DapiRouterDiscoverer(IApplication application) throws QuavetorException
  {
    super("RouterDiscoverer", 0, application);
  }

  public void reconfirm(IAdvertisement advert)
  {
    // The advertisement must be a device advertisement, or this cast throws ClassCastException.
    IDeviceAdvertisement device_advert = (IDeviceAdvertisement) advert;
    super.reconfirmDevice(device_advert.getDeviceName());
  }
}

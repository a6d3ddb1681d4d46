/*
 * Discovers devices through the shared discoverer base, created with the name
 * "UpgradeModeDiscoverer" and type 3, and reconfirms an advertised device by its name.
 */
package com.quavetor.dapi;

import com.quavetor.app.IApplication;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.exception.QuavetorException;

public class DapiUpgradeModeDiscoverer extends AbstractDapiDiscoverer implements IDeviceDiscoverer
{

  /**
   * Constructor.
   * 
   * @param application Owning application.
   * @throws QuavetorException
   */
  public DapiUpgradeModeDiscoverer(IApplication application) throws QuavetorException
  {
    super("UpgradeModeDiscoverer", 3, application);
  }

  public void reconfirm(IAdvertisement advert)
  {
    // The advertisement must be a device advertisement, or this cast throws ClassCastException.
    IDeviceAdvertisement device_advert = (IDeviceAdvertisement) advert;
    super.reconfirmDevice(device_advert.getDeviceName());
  }
}

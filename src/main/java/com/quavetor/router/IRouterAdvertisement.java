/*
 * Extends a device advertisement with router details: ARCP version and minimum version, router
 * version, info text and model Id64.
 */
package com.quavetor.router;

import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

public interface IRouterAdvertisement extends IDeviceAdvertisement
{
  public Version getArcpVersion();
  public Version getArcpMinVersion();
  public Version getRouterVersion();
  public String getRouterInfo();
  public Id64 getRouterModelId();
}

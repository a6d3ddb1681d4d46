/*
 * Adds no members to IDeviceAdvertisement, so it only provides a separate safe-mode type.
 */
package com.quavetor.safemode;

import com.quavetor.dante.IDeviceAdvertisement;

public interface ISafeModeAdvertisement extends IDeviceAdvertisement
{

}

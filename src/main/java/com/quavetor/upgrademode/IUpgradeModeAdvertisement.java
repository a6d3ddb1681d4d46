package com.quavetor.upgrademode;

import com.quavetor.dante.IDeviceAdvertisement;

/**
 * A device advertisement indicating the device is in upgrade mode.
 */

public interface IUpgradeModeAdvertisement extends IDeviceAdvertisement
{
    //
    // IUpgradeModeAdvertisement
    //

    /**
     * Gets the upgrade mode version.
     */
    
    public int getUpgradeModeVersion();
}

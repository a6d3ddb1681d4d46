/*
 * Advertisement record that adds an upgrade-mode version number to the inherited service name,
 * domain and interface mask.
 */
package com.quavetor.upgrademode;

import com.quavetor.dante.AbstractDeviceAdvertisement;

public class DefaultUpgradeModeAdvertisement extends AbstractDeviceAdvertisement
                                          implements IUpgradeModeAdvertisement
{
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int mUpgradeModeVersion;
    
    
    public DefaultUpgradeModeAdvertisement(
            String serviceName,
            String domain,
            int interfaceBitMask)
    {
        super(serviceName,
              domain,
              interfaceBitMask);
    }
    
    
    /**
     * After the base constructor runs, passes host and port to the inherited setTarget, then
     * stores the version.
     */
    public DefaultUpgradeModeAdvertisement(
            String serviceName,
            String domain,
            int interfaceBitMask,
            int upgrade_mode_version,
            String host,
            int port)
    {
        super(serviceName,
              domain,
              interfaceBitMask);
        
        setTarget(host,
                  port);
        
        mUpgradeModeVersion = upgrade_mode_version;
    }
    
    
    @Override
    public int getUpgradeModeVersion() {
        return mUpgradeModeVersion;
    }

    /**
     * Appends the version to the inherited text, e.g. " upgradeModeVersion=2".
     */
    @Override
    public String toString() {
        return super.toString() +
               " upgradeModeVersion=" + mUpgradeModeVersion;
    }
    
}

/*
 * Answers the IPreconditions checks for macOS with fixed results: Bonjour, Dante discovery and the
 * firewall port all report as available, the discovery version is 0.0.0, and opening the port does
 * nothing.
 */
package com.quavetor.controller;

import com.quavetor.util.Version;

public class OsxPreconditions
implements IPreconditions
{
    /***************************** METHODS ******************************/
    @Override
    public boolean checkBonjour()
    {
        return true;
    }

    @Override
    public boolean checkDanteDiscovery()
    {
        return true;
    }

    @Override
    public Version getDiscoveryVersion()
    {
        // the discovery version is not queried on this platform
        return new Version(
            0,
            0,
            0);
    }

    @Override
    public boolean isFirewallPortOpen()
    {
        return true;
    }

    /**
     * Does nothing; isFirewallPortOpen already reports true on this platform.
     */
    @Override
    public void setFirewallPortOpen()
    {
    }
    
}

/*
 * Answers the IPreconditions checks for Linux: Dante discovery always reports as present, and
 * opening the firewall port does nothing. The Bonjour, discovery-version and firewall-state
 * queries throw UnsupportedOperationException instead of returning a value.
 */
package com.quavetor.controller;

import com.quavetor.util.Version;

public class LinuxPreconditions
implements IPreconditions
{
    /***************************** METHODS ******************************/
    @Override
    public boolean checkBonjour()
    {
        // The exception is unchecked, so a caller that asks on Linux gets it unless the caller
        // catches it.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean checkDanteDiscovery()
    {
        return true;
    }

    @Override
    public Version getDiscoveryVersion()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isFirewallPortOpen()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFirewallPortOpen()
    {
    }
    
}

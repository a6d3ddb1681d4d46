package com.quavetor.controller;

import com.quavetor.util.Version;

/**
 * setFirewallPortOpen takes no argument, so through this interface the port can only be recorded
 * as open, never as closed.
 */
public interface IPreconditions
{
    /**
     * Get firewall port open state
     */
    boolean isFirewallPortOpen();

    /**
     * Record firewall port open state
     */
    void setFirewallPortOpen();

    /**
     * Check that Bonjour is installed.
     */
    boolean checkBonjour();

    /**
     * Check that the version of discovery installed is compatible with
     * Controller.
     */
    boolean checkDanteDiscovery();

    /**
     * Get the version of Dante Discovery found in the system.
     */
    public Version getDiscoveryVersion();
}

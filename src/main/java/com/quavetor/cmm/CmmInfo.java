package com.quavetor.cmm;

import com.quavetor.util.Version;

/**
 * Contains CMM version information and the maximum number of networks managed.
 */
public class CmmInfo {
    
    /** the CMM version. */
    private Version    mVersion;

    /** the maximum number of networks. */
    private int  mMaxDanteNetworks;

    /**
     * CmmInfo constructor.
     * 
     * @param major
     *            the major version
     * @param minor
     *            the minor version
     * @param bugfix
     *            the bugfix version
     * @param maxDanteNetworks
     *            the max dante networks
     */
    public CmmInfo (int major, int minor, int bugfix, int maxDanteNetworks) {
        // The version parts are stored without any range check.
        mVersion = new Version(major, minor, bugfix);
        // No bound is enforced here. The value is whatever the caller reports.
        mMaxDanteNetworks = maxDanteNetworks;
    }

    /**
     * Gets the CMM version.
     * 
     * @return the version
     */
    public Version getVersion () {
        return mVersion;
    }

    /**
     * Gets the max number of CMM-managed networks.
     * 
     * @return the max dante networks
     */
    public int getMaxDanteNetworks () {
        return mMaxDanteNetworks;
    }

    /**
     * Convert this CmmInfo object to a String.
     *
     * @return the string representation of the object.
     */
    public String toString () {
        return toString("");
    }

    /**
     * Convert this CmmInfo object to a String, specifying a prefix for each line.
     *
     * @param prefix indentation
     * @return the string.
     */
    public String toString (String prefix) {
        // Two lines, each prefixed and ending in a newline. For example, a maximum of 4 with
        // prefix "  " gives "  Max DanteNetworks: 4\n".
        return prefix + "Version: " + mVersion + "\n" + prefix + "Max DanteNetworks: " + mMaxDanteNetworks + "\n";
    }
}

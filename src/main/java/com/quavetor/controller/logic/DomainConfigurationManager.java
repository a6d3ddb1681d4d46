/*
 * Keeps the last domain connection choices (discovery mode, manual address and user name) in
 * fields backed by java.util.prefs Preferences. The constructor loads the stored values, and each
 * setter writes to Preferences before updating its field. With null Preferences everything lives
 * only in memory.
 */
package com.quavetor.controller.logic;

import com.quavetor.net.HostnamePortAddress;

import java.util.prefs.Preferences;

public class DomainConfigurationManager {
    private boolean mIsDiscoveryMode;
    private HostnamePortAddress mManualModeAddress;
    private String mUsername;
    
    private Preferences mPreferences;
    
    public DomainConfigurationManager(Preferences preferences) {
        mPreferences = preferences;
        // Default used only when preferences is null; loadPreferences otherwise replaces it with
        // the parsed stored value.
        mManualModeAddress = new HostnamePortAddress("", 8443);
        loadPreferences();
    }

    public void loadPreferences() {
        // Get preferences
        if (mPreferences != null) {
            // Discovery mode defaults to true when nothing has been stored.
            mIsDiscoveryMode = mPreferences.getBoolean("LAST_DOMAIN_MODE", true);
            // If no address is stored, parse receives null.
            mManualModeAddress = HostnamePortAddress.parse(mPreferences.get("LAST_DOMAIN_MANUAL_ADDRESS", null));
            mUsername = mPreferences.get("LAST_DOMAIN_DDM_USERNAME", null);
        }
    }

    public boolean isDiscoveryMode() {
        return mIsDiscoveryMode;
    }

    public void setDiscoveryMode(boolean isDiscoveryMode) {
        // Save the current setting
        if (mPreferences != null) {
            mPreferences.putBoolean("LAST_DOMAIN_MODE", isDiscoveryMode);
        }
        mIsDiscoveryMode = isDiscoveryMode;
    }

    public HostnamePortAddress getManualModeAddress() {
        return mManualModeAddress;
    }

    public void setManualModeAddress(HostnamePortAddress manualModeAddress) {
        if (mPreferences != null) {
            // Preferences does not accept null values, so clear the entry instead
            if (manualModeAddress != null) {
                // Stored as toString() and read back through parse, so the two must round-trip.
                mPreferences.put("LAST_DOMAIN_MANUAL_ADDRESS", manualModeAddress.toString());
            } else {
                mPreferences.remove("LAST_DOMAIN_MANUAL_ADDRESS");
            }
        }
        mManualModeAddress = manualModeAddress;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String userName) {
        if (mPreferences != null) {
            // Preferences.put throws NullPointerException for a null value, and unlike
            // setManualModeAddress there is no remove branch here.
            mPreferences.put("LAST_DOMAIN_DDM_USERNAME", userName);
        }
        mUsername = userName;
    }
}

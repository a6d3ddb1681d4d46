/*
 * Implements the precondition checks on Windows through a JNI library, reading the state and
 * version of named Windows services and querying or opening a fixed firewall port for metering.
 * The service checks succeed only when the native state equals 3. Otherwise they show an HTML
 * error dialog and return false.
 */
package com.quavetor.controller;

import com.quavetor.gui.util.LabelDialog;
import com.quavetor.util.Version;

public class Win32Preconditions implements IPreconditions
{
    /**
     * Loads the library when the class initializes; if it cannot be found, an UnsatisfiedLinkError
     * is thrown at that point.
     */
    static
    {
        System.loadLibrary("Preconditions");
    }

    public void showError(String msg)
    {
        LabelDialog.showOk("Dante Controller", null, msg, null);
    }

    /* (non-Javadoc)
	 * @see com.quavetor.controller.IPreconditions#checkBonjour()
	 */
    public boolean checkBonjour()
    {
        int bonjourState = nGetServiceState("Bonjour Service");
        if (bonjourState == 3) {
            return true;
        }
        String msg = "<HTML><p>The Bonjour service is not available, please try again in a few minutes.</p><p /><p>If this message persists, please re-install the Bonjour software available<br>from: <a href=\"http://www.apple.com/support/downloads/bonjourforwindows.html\">http://www.apple.com/support/downloads/bonjourforwindows.html</a><p></HTML>";
        showError(msg);
        return false;
    }

    /* (non-Javadoc)
	 * @see com.quavetor.controller.IPreconditions#checkDanteDiscovery()
	 */
    public boolean checkDanteDiscovery()
    {
        int danteDiscoveryState = nGetServiceState("DanteDiscovery");
        if (danteDiscoveryState == 3) {
            return true;
        }

        String msg = "<HTML><p>The Dante Discovery service is not available.</p><p /><p>Please start Dante Discovery service and start Dante Controller again.</HTML>";
        showError(msg);
        return false;
    }

    /* (non-Javadoc)
	 * @see com.quavetor.controller.IPreconditions#getDiscoveryVersion()
	 */
    public Version getDiscoveryVersion()
    {
        // Falls back to 0.0.0 when the native call returns null, so callers never receive null.
        Version version = new Version(0, 0, 0);
        Version availableVersion = nGetServiceVersion("DanteDiscovery");
        if (availableVersion != null)
            version = availableVersion;
        return version;
    }

    private static native int nGetServiceState(String serviceName);

    private static native Version nGetServiceVersion(String serviceName);

    private static native boolean nIsFirewallPortOpen(int port);

    private static native void nSetFirewallPortOpen(int port, String portDescription, boolean open);


    @Override
    public boolean isFirewallPortOpen()
    {
        // Port 8751 is used by both firewall methods, so changing it means updating both.
        return nIsFirewallPortOpen(8751);
    }

    @Override
    public void setFirewallPortOpen()
    {
        // Passes true to open the port under the given rule description.
        nSetFirewallPortOpen(8751, "DanteControllerMetering", true);
    }
}

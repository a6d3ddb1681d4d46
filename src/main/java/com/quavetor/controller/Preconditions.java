package com.quavetor.controller;

import com.quavetor.gui.util.LabelDialog;
import com.quavetor.util.Version;

/**
 * Single dynamic loading entry point to (optional) native check of Dante Controller preconditions.
 */
public class Preconditions
{
    /// Whether to check if Apple's Bonjour service is working.
    public static final boolean CHECK_BONJOUR = false;

    /// Whether to check if we have resources we need to
    /// implement metering.
    public static final boolean CHECK_METERING = true;
    
    /// Whether to check if we have resources we need to
    /// implement Dante Discovery.
    public static final boolean CHECK_DANTE_DISCOVERY = true;

	/**
	 * Picks the implementation by os.name prefix. An unknown OS trips the assertion when
	 * assertions are on; otherwise it returns null, which the callers' catch blocks turn into
	 * failure or a zero version.
	 */
	private static IPreconditions createPreconditions()
	{
		String osname = System.getProperty("os.name").toLowerCase();

		if (osname.startsWith("windows")) {
			return new Win32Preconditions();
		}
		else if (osname.startsWith("mac")) {
			return new OsxPreconditions();
		}
		else if (osname.startsWith("linux")) { 
			return new LinuxPreconditions();
		}
		else 
		{
            assert false;
            return null;    
		}
	}
	
	/**
	 * Checks native preconditions (eg, Dante Discovery is running).
	 * @return true if all preconditions met, else false if any precondition not met; if any precondition not met,
	 *         then an error message describing the remedy will be presented to the user.
	 */
	public static boolean checkPreconditions()
	{
		// Any Throwable, including a failed native library load, is shown in a dialog and counts
		// as failure.
		try
		{
			IPreconditions preconditions = createPreconditions();
			
			if(CHECK_BONJOUR && !preconditions.checkBonjour())
			{
				return false;
			}
            if (CHECK_DANTE_DISCOVERY && !preconditions.checkDanteDiscovery()) {
                return false;
            }
            
            // Metering only asks for the firewall port to be opened, and the outcome is not
            // checked.
            if (CHECK_METERING) { 
            	preconditions.setFirewallPortOpen();
            }
		}
		catch(Throwable t)
		{
			LabelDialog.showOk("Dante Controller", null, "Error checking preconditions: " + t, null);
			return false;
		}

		return true;
	}

	/**
	 * Gets the version of Dante Discovery
	 * @return Version
	 */
	public static Version getDiscoveryVersion()
	{
		Version version = new Version(0, 0, 0);

		// Any failure, including an unsupported OS, leaves the zero version.
		try {
			IPreconditions preconditions = createPreconditions();
			version = preconditions.getDiscoveryVersion();
		}
		catch (Throwable t) {
			// ignore ; just return zero version
		}
		return version;
	}
}

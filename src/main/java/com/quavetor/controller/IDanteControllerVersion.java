/*
 * Reads the Dante Controller version and an optional description from system properties once, at
 * class load.
 */
package com.quavetor.controller;

import com.quavetor.util.Version;

public class IDanteControllerVersion
{
	private static final int VERSION_MAJOR;
	private static final int VERSION_MINOR;
	private static final int VERSION_BUGFIX;
	private static final int VERSION_RC;
	
	public static String VERSION_DESC;
	
	public static final Version VERSION;

	static
	{
		int major = 99;
		int minor = 99;
		int bugfix = 99;
		int rc = 99;

		// Parsed in order, and the first missing or non-numeric property stops the rest, e.g.
		// major 4 with no minor gives 4.99.99.99.
		try {
			major = Integer.parseInt(System.getProperty("dc.version.major"));
			minor = Integer.parseInt(System.getProperty("dc.version.minor"));
			bugfix = Integer.parseInt(System.getProperty("dc.version.bugfix"));
			rc = Integer.parseInt(System.getProperty("dc.version.rc"));
		} catch (Exception e) {
			// ignore
		}
		
		VERSION_MAJOR = major;
		VERSION_MINOR = minor;
		VERSION_BUGFIX = bugfix;
		VERSION_RC = rc;
		
		String desc = null;
		try 
		{
			desc = System.getProperty("dc.version.desc");
		} 
		catch (Exception e) 
		{
			// ignore
		}
		
		// Underscores become spaces, e.g. "Beta_1" gives "Beta 1"; an absent or empty property
		// leaves null.
		if(desc!=null && desc.length()>0)
		{
			VERSION_DESC = desc.replace('_', ' ');
		}
		else
		{
			VERSION_DESC = null;
		}
		
		VERSION = new Version(VERSION_MAJOR, VERSION_MINOR, VERSION_BUGFIX, VERSION_RC);
	}
}

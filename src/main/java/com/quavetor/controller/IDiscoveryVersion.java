/*
 * Reads the shipped Dante Discovery version once, at class load, from the system property
 * discovery.version.all, exposing a three-part version and a four-part version with build.
 */
package com.quavetor.controller;

import com.quavetor.util.Version;

public class IDiscoveryVersion
{
	private static final int VERSION_MAJOR;
	private static final int VERSION_MINOR;
	private static final int VERSION_BUGFIX;
	private static final int VERSION_BUILD;

	public static final Version SHIPPED_DISCOVERY_VERSION;
	public static final Version SHIPPED_DISCOVERY_VERSION_BUILD;

	static
	{
		int build[] = { 0, 0, 0, 0 };
		try {
			String buildStr = System.getProperty("discovery.version.all");
			String buildString[] = (buildStr != null) ? buildStr.split("\\.") : null;
			// Exactly four dot-separated parts are required, or all stay 0. A bad part keeps the
			// earlier parsed ones, e.g. "3.1.y.2" gives 3.1.0.0.
			if (buildString != null && buildString.length == 4) {
				build[0] = Integer.parseInt(buildString[0]);
				build[1] = Integer.parseInt(buildString[1]);
				build[2] = Integer.parseInt(buildString[2]);
				build[3] = Integer.parseInt(buildString[3]);
			}
		} 
		catch (Exception e) {
			// ignore
		}
		VERSION_MAJOR = build[0];
		VERSION_MINOR = build[1];
		VERSION_BUGFIX = build[2];
		VERSION_BUILD = build[3];
		SHIPPED_DISCOVERY_VERSION = new Version(VERSION_MAJOR, VERSION_MINOR, VERSION_BUGFIX);
		SHIPPED_DISCOVERY_VERSION_BUILD = new Version(VERSION_MAJOR, VERSION_MINOR, VERSION_BUGFIX, VERSION_BUILD);
	}
}

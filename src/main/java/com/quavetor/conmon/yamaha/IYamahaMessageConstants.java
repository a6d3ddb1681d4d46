/*
 * Capability slot index for HAREMOTE and the value it carries.
 */
package com.quavetor.conmon.yamaha;

public interface IYamahaMessageConstants
{
	// Capability
	public static final int CAPABILITY_INDEX_HAS_HAREMOTE = 0;
	public static final int CAPABILITY_HAS_HAREMOTE = 1;
}

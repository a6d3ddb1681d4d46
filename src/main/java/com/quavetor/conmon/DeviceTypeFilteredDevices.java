/*
 * A MapFilteredDevices collection whose filter is a new DeviceTypeFilter, built in the no-argument
 * constructor.
 */
package com.quavetor.conmon;

import com.quavetor.dante.MapFilteredDevices;

public class DeviceTypeFilteredDevices extends MapFilteredDevices
{
	//////////////////////////////////////////////////////////////////
	// Constructors

	public DeviceTypeFilteredDevices()
	{
		super(new DeviceTypeFilter());
	}
}

package com.quavetor.presets;

import com.quavetor.dante.IDevices;

/**
 * Corresponds to mapping Presets with Devices and identifying the Devices used in recall.
 *
 */
public interface IPresetMapper {
	/**
	 * Associates the presets in networkPresetMapping with devices from the given set, for use in
	 * recall.
	 */
	public abstract void mapDevices(IDevices devices, NetworkPresetMapping networkPresetMapping);
}

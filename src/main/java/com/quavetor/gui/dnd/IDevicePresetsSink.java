/*
 * Lets a component accept dropped device presets and report whether it took them.
 */
package com.quavetor.gui.dnd;

import com.quavetor.presets.DevicePreset;

public interface IDevicePresetsSink {

	public boolean putDevicePresets(DevicePreset[] devicePresets);
}

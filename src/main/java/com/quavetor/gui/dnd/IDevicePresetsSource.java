/*
 * Lets a component offer its selected items, each mapped to a device preset.
 */
package com.quavetor.gui.dnd;

import com.quavetor.presets.DevicePreset;

public interface IDevicePresetsSource {

	public Object[] getSelectedItems();
	
	public DevicePreset getDevicePreset(Object listItem);
}

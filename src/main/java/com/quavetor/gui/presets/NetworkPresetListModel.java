/*
 * Exposes the device list of one NetworkPreset as a Swing list model, calling getDevices on each
 * request instead of storing the list.
 */
package com.quavetor.gui.presets;

import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.NetworkPreset;

import javax.swing.AbstractListModel;

/**
 * List model for the device presets of a network preset.
 *
 */
public class NetworkPresetListModel
	extends AbstractListModel<DevicePreset>
{
	private static final long serialVersionUID = 1L;

	private NetworkPreset mNetworkPreset;

	public void setNetworkPreset(NetworkPreset networkPreset)
	{
		// Fires removal of all old rows and then addition of all new ones, so listeners see a full
		// replacement; for example, three old devices fire removed 0..2, and an empty or null
		// preset fires nothing.
		if (mNetworkPreset != null && mNetworkPreset.getDevices().size() > 0)
			fireIntervalRemoved(this, 0, mNetworkPreset.getDevices().size()-1);

		mNetworkPreset = networkPreset;

		if (mNetworkPreset != null && mNetworkPreset.getDevices().size() > 0)
			fireIntervalAdded(this, 0, mNetworkPreset.getDevices().size()-1);
	}

	public int getSize() 
	{ 
		return (mNetworkPreset != null) ? mNetworkPreset.getDevices().size() : 0;
	}

	public DevicePreset getElementAt(int index) 
	{ 
		// With no preset this returns null for any index; otherwise an out-of-range index is left
		// to the device list.
		return (mNetworkPreset != null) ? mNetworkPreset.getDevices().get(index) : null; 
	}
}

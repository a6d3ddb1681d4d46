package com.quavetor.gui.controller.plugins;

import com.quavetor.dante.IDevice;

import java.util.List;

/**
 * Decides which plugin ids should be shown for a given device.
 */
public interface IPluginMapper {
	/**
	 * @param d the IDevice to find plugins for.
	 * @return a list of plugins which should be run for this IDevice.
	 */
	List<String> getPlugins(IDevice d);
}

/*
 * Declares a rule that matches a device's identifiers and firmware version to one plugin id.
 */
package com.quavetor.gui.controller.plugins;

import com.quavetor.util.Id64;
import com.quavetor.util.Version;

public interface IPluginMappingRule {
	boolean metBy(Id64 danteModelID, Id64 manufacturerID, Id64 modelID, Version firmwareVersion);
	
	String getPluginId();
}

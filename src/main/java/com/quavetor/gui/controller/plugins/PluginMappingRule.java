/*
 * Represents one mapping rule: a required plugin id plus four optional criteria (danteModelId,
 * manufacturer id, model id and minimum version) that a device must meet. A null criterion matches
 * anything, so a rule with none set matches every device. Two rules are equal only when all five
 * values match, while hashing uses the plugin id alone.
 */
package com.quavetor.gui.controller.plugins;

import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

public class PluginMappingRule implements IPluginMappingRule
{
	private Id64 mDanteModelId;
	private Id64 mManufacturerId;
	private Id64 mModelId;
	private Version mMinVersion;
	private String mPluginId;
	
	protected PluginMappingRule(String danteModelId, String manufacturerId, 
			String modelId, Version minVersion, String pluginId) {
		// Each id string is parsed as hex into an Id64. A null string stays null and acts as a
		// wildcard in metBy.
		mDanteModelId = danteModelId != null ? Id64.parseHex(danteModelId) : null;
		mManufacturerId = manufacturerId != null ? Id64.parseHex(manufacturerId) : null;
		mModelId = modelId != null ? Id64.parseHex(modelId) : null;
		mMinVersion = minVersion;
		mPluginId = pluginId;
		// The pluginId check runs after the ids are parsed. hashCode relies on the plugin id being
		// non-null.
		if (mPluginId == null)
		{
			throw new IllegalArgumentException("Plugin Id cannot be null.");
		}
	}

	public Id64 getDanteModelId() {
		return mDanteModelId;
	}
	
	public Id64 getManufacturer() {
		return mManufacturerId;
	}
	
	@Override
	public String getPluginId() {
		return mPluginId;
	}
	
	public Id64 getModelId() {
		return mModelId;
	}
	
	public Version getMinVersion() {
		return mMinVersion;
	}
		
	/**
	 * Checks the criteria in a fixed order and fails on the first mismatch. A criterion that is
	 * set is not met when the device's value for it is null.
	 */
	@Override
	public boolean metBy(Id64 danteModelId, Id64 manfIdString, Id64 modelIdString, Version modelVersion) {
		if (getDanteModelId() != null) 
		{
			if ((danteModelId == null) || (!danteModelId.equals(getDanteModelId()))) {
				return false;
			}
		}
		
		if (getManufacturer() != null) 
		{
			if ((manfIdString == null) || 
					(!manfIdString.equals(getManufacturer()))) {
				return false;
			}
		}
		
		if (getModelId() != null) 
		{
			if  ((modelIdString == null) || (!modelIdString.equals(getModelId()))) {
				return false;
			}
		}

		if (getMinVersion() != null)
		{
			// The device version must be at least the minimum. With a minimum of 2.1, a device at
			// 2.0 makes compareTo return below zero and fails; 2.1 or 2.3 passes.
			if ((modelVersion == null) ||  (modelVersion.compareTo(mMinVersion) < 0)) {
				return false;
			}
		}
		
		return true;
	}
		
	

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PluginMappingRule)) {
			return false;
		}
		
		PluginMappingRule other = (PluginMappingRule) obj;
		if (!SafeEquals.safeEquals(other.mPluginId, mPluginId)) {
			return false;
		}
		if (!SafeEquals.safeEquals(other.mDanteModelId, mDanteModelId)) {
			return false;
		}
		if (!SafeEquals.safeEquals(other.mManufacturerId, mManufacturerId)) {
			return false;
		}
		if (!SafeEquals.safeEquals(other.mModelId, mModelId)) {
			return false;
		}
		if (!SafeEquals.safeEquals(other.mMinVersion, mMinVersion)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashing only the plugin id stays consistent with equals, because equal rules share it,
		// and the constructor guarantees it is non-null.
		return mPluginId.hashCode();
	}
}

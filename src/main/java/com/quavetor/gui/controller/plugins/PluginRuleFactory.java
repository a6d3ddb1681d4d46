/*
 * Creates mapping rules in two ways: one at a time through factory methods that insist on the ids
 * their kind of rule needs, or in bulk from a JSON array. Each JSON object may carry pluginId,
 * danteModelId, manufacturerId, modelId and minVersion. Absent fields stay null and become
 * wildcards in the resulting rule.
 */
package com.quavetor.gui.controller.plugins;

import com.quavetor.util.Version;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PluginRuleFactory
{
	
	public static IPluginMappingRule matchAny(String pluginId) {
		// No criteria are set, so this rule matches every device.
		return new PluginMappingRule(null, null, null, null, pluginId);
	}
	

	public static IPluginMappingRule matchManufacturer(String pluginId, String manfId) {
		if (manfId == null)
		{
			throw new IllegalArgumentException("Manufacturer Id cannot be null.");
		}
		return new PluginMappingRule(null, manfId, null, null, pluginId);
	}
	
	public static IPluginMappingRule matchManufacturerModel(String pluginId, String manfId, String modelId) {
		// The model id is checked before the manufacturer id, so when both are null the error
		// names the model.
		if (modelId == null)
		{
			throw new IllegalArgumentException("Model Id cannot be null.");
		}
		if (manfId == null)
		{
			throw new IllegalArgumentException("Manufacturer Id cannot be null.");
		}
		return new PluginMappingRule(null, manfId, modelId, null,  pluginId);
	}
	
	public static IPluginMappingRule matchManufacturerModelMinVersion(String pluginId, String manfId, String modelId, Version minVersion) {
		// Checked in the order min version, model, manufacturer, so the first missing one in that
		// order is the one reported.
		if (minVersion == null)
		{
			throw new IllegalArgumentException("Min Version cannot be null.");
		}
		if (modelId == null)
		{
			throw new IllegalArgumentException("Model Id cannot be null.");
		}
		if (manfId == null)
		{
			throw new IllegalArgumentException("Manufacturer Id cannot be null.");
		}
		return new PluginMappingRule(null, manfId, modelId, minVersion,  pluginId);
	}
	

	public static IPluginMappingRule matchDanteModel(String pluginId, String danteModelId) {
		if (danteModelId == null)
		{
			throw new IllegalArgumentException("Dante model id cannot be null.");
		}
		// Matches on danteModelId alone.
		return new PluginMappingRule(danteModelId, null, null, null, pluginId);
	}


	/**
	 * Gson fills these fields by matching JSON keys to field names, so Java code never assigns
	 * them.
	 */
	@SuppressWarnings("unused")
	private static class JsonRuleEntry
	{
		public String pluginId;
		public String danteModelId;
		public String manufacturerId;
		public String modelId;
		public String minVersion;
	}	
	
	public static List<IPluginMappingRule> loadRulesFromInputStream(InputStream stream) 
	{
		// Besides this null check, an entry without pluginId throws IllegalArgumentException from
		// the rule constructor. Malformed JSON makes Gson throw.
		if (stream == null)
		{
			throw new IllegalArgumentException("Cannot load rules from a null stream.");
		}
		List<IPluginMappingRule> rules = new ArrayList<IPluginMappingRule>();
		JsonReader reader = new JsonReader(new InputStreamReader(stream));
		Gson jsonParser = new Gson();

		JsonRuleEntry[] parsed = jsonParser.fromJson(reader, JsonRuleEntry[].class);
		// A null parse result, as from a top-level JSON null, gives an empty list.
		for (JsonRuleEntry entry : parsed != null ? parsed : new JsonRuleEntry[0]) {
			// The minVersion string is parsed with Version(String, 4). A missing value leaves the
			// rule without a version check.
			Version version = entry.minVersion != null ? new Version(entry.minVersion, 4) : null;
			rules.add(new PluginMappingRule(entry.danteModelId, 
					entry.manufacturerId, entry.modelId, version, entry.pluginId));
		}
		return rules;
	}	
	
}

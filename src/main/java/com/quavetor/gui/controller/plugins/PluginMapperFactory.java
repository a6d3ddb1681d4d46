/*
 * Builds a mapper that chooses plugin ids for a device from up to three sources in priority order.
 * User override rules are tried first. If they give nothing, the plugins listed in the device's
 * version component are used. The bundled defaults.json rules apply only when that list is empty
 * or absent and DeviceUtils.hasVcpSupport is true. Both rule sets are parsed once, in the
 * constructor.
 */
package com.quavetor.gui.controller.plugins;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.exception.QuavetorException;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PluginMapperFactory
{
	private static final class IPluginMapperImpl implements IPluginMapper
	{
		private RulePluginMapper mUserPluginMapper;
		private RulePluginMapper mDefaultPluginMapper;

		/**
		 * Each mapper stays null when its stream is absent, so its step is skipped. A rule file
		 * that fails to parse throws QuavetorException.
		 */
		public IPluginMapperImpl(InputStream userOverrideStream) throws QuavetorException
		{
			// Resolved relative to RulePluginMapper's package, so defaults.json has to sit beside
			// that class on the classpath.
			InputStream defaultsStream = RulePluginMapper.class.getResourceAsStream("defaults.json");
			if (defaultsStream != null) 
			{
				mDefaultPluginMapper = new RulePluginMapper();
				try 
				{
					List<IPluginMappingRule> rules = PluginRuleFactory.loadRulesFromInputStream(defaultsStream);
					mDefaultPluginMapper.addRules(rules.toArray(new IPluginMappingRule[rules.size()]));
				} 
				catch (Exception e) 
				{
					// Any error while parsing or building rules is rethrown with the cause's text
					// appended. This includes an IllegalArgumentException from an entry without a
					// pluginId.
					throw new QuavetorException("Invalid default plugin mapping" + e.toString());
				}
			}
			if (userOverrideStream != null) 
			{
				mUserPluginMapper = new RulePluginMapper();
				try 
				{
					List<IPluginMappingRule> rules = PluginRuleFactory.loadRulesFromInputStream(userOverrideStream);
					mUserPluginMapper.addRules(rules.toArray(new IPluginMappingRule[rules.size()]));
				} 
				catch (Exception e) 
				{
					throw new QuavetorException("Invalid user plugin mapping:" + e.toString());
				}
			}
		}

		@Override
		public List<String> getPlugins(IDevice device) {
			// Starts empty, so the fallback path below also runs when there is no user mapper.
			List<String> plugins = Collections.emptyList();
			if (mUserPluginMapper != null) 
			{
				plugins = mUserPluginMapper.getPlugins(device);
			}
			if (plugins.isEmpty()) {
				// A null device leaves model and versions null, so the empty list is returned.
				IConmonModel model = device != null ? (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON) : null;
				IConmonModel.IVersions versions = model != null ? (IConmonModel.IVersions) model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS) : null;
				// Without a version component the default rules are never consulted, even where
				// they would match.
				if (versions == null) {
					return plugins;
				}
				List<String> versionsPlugins = versions.getPlugins();
				// A non-empty list reported by the device itself is returned as is and takes
				// precedence over the default rules.
				if (versionsPlugins != null && !versionsPlugins.isEmpty()) {
					return versionsPlugins;
				}
				
				// Defaults apply only to devices with VCP support. Otherwise the empty result is
				// returned.
				if ((mDefaultPluginMapper != null) && (DeviceUtils.hasVcpSupport(device))) {
					plugins = mDefaultPluginMapper.getPlugins(device);
				}
			}

			return plugins;
		}
	}

	public static final IPluginMapper createPluginMapper(
		InputStream userOverride) throws QuavetorException
	{
		return new IPluginMapperImpl(userOverride);
	}
}

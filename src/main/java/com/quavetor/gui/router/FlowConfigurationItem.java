/*
 * Immutable holder that pairs a flow configuration with whether its menu item is enabled and the
 * tooltip to show when it is not.
 */
package com.quavetor.gui.router;

import com.quavetor.gui.router.txflows.multicast.IFlowConfiguration;

/**
 * Encapsulates a item in the flow configuration menu.
 */
public class FlowConfigurationItem
{

	/////
	// data
	/////
	
	private final IFlowConfiguration configuration;
	private final boolean enabled;
	private final String disabledTooltip;
	

	/////
	// public methods
	/////

	public FlowConfigurationItem(IFlowConfiguration configuration, boolean enabled, String disabledTooltip)
	{
		this.configuration = configuration;
		this.enabled = enabled;
		this.disabledTooltip = disabledTooltip;		
	}
	
	public FlowConfigurationItem(IFlowConfiguration configuration)
	{
		// Convenience form for an enabled item, which keeps no disabled tooltip.
		this(configuration, true, null);		
	}
	
	public IFlowConfiguration getConfiguration()
	{
		return configuration;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public String getDisabledTooltip()
	{
		return disabledTooltip;
	}
}

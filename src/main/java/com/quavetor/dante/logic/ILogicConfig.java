/*
 * Read-only view of logic settings. It is observable so listeners learn of changes, and each
 * update reports a type string through IUpdate.
 */
package com.quavetor.dante.logic;

import com.quavetor.util.IObservable;

import java.net.URI;

public interface ILogicConfig extends IObservable
{
	public static interface IUpdate
	{
		public String getType();
	}
	
	public String ACTION_TOGGLE_CHANNEL_GROUPS = "ToggleChannelGroup"; //$NON-NLS-1$
	
	public boolean isQueryLeds();
	
	public boolean isPolls();

	public boolean channelGroupsEnabled();

	public URI getGraphqlUri();

	public String getActiveDomainId();

	public String getGraphQlApiKey();

	public boolean isManaged();

	public int getConmonServerLogLevel();
}

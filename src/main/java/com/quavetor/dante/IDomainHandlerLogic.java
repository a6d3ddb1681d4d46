/*
 * Declares get and set pairs for the discovery mode flag, the manual-mode host and port address,
 * and the username.
 */
package com.quavetor.dante;

import com.quavetor.net.HostnamePortAddress;

public interface IDomainHandlerLogic
{
	public boolean isDiscoveryMode();

	public void setDiscoveryMode(boolean isDiscoveryMode);

	public HostnamePortAddress getManualModeAddress();
	
	public void setManualModeAddress(HostnamePortAddress manualModeAddress);
	
	public String getUsername();

	public void setUsername(String userName);
}

/*
 * Extends a device advertisement with an instance id and the current and minimum CMCP versions.
 */
package com.quavetor.conmon;

import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.util.Version;

public interface IConmonAdvertisement extends IDeviceAdvertisement
{
	public InstanceId getInstanceId();

	public Version getCmcpVersion();

	public Version getCmcpMinVersion();
}

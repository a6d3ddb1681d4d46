/*
 * A single callback taking the device involved in a factory reset.
 */
package com.quavetor.conmon;

import com.quavetor.dante.IDevice;

public interface IConmonControllerListener
{
	public void onDeviceFactoryReset(IDevice device);
}

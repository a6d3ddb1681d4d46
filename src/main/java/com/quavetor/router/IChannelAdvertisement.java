/*
 * A read-only view of an advertised channel: its names, id, formats, timing values and an indexed
 * list of bundle/slot pairs bounded by numBundles.
 */
package com.quavetor.router;

import com.quavetor.dante.AvailableFormats;
import com.quavetor.dante.IAdvertisement;

public interface IChannelAdvertisement extends IAdvertisement
{
	interface IBundle
	{
		int getBundle();
		int getSlot();
	}

	String getChannelName();
	String getDeviceName();
	int getTxtVersion();
	int getId();
	int getRefTime();
	AvailableFormats getAvailableFormats();
	int getMaxChannelsPerBundle();
	int getNumRedundant();
	int getLatency();
	boolean isDefault();
	int numBundles();
	IBundle bundleAtIndex(int index);
	String getBundleString();
}

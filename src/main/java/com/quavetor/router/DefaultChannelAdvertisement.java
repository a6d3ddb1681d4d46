/*
 * Holds one advertised channel, named "channel@device", with the formats, bundle/slot pairs, id
 * and timing values that describe it. Either constructor fixes the channel and device names, and
 * the setters fill in the other fields later. compareTo orders advertisements by device name, then
 * id, then default flag, then channel name.
 */
package com.quavetor.router;

import com.quavetor.dante.AbstractAdvertisement;
import com.quavetor.dante.AvailableFormats;

public class DefaultChannelAdvertisement extends AbstractAdvertisement implements IChannelAdvertisement
{
	private String mChannelName;
	private String mDeviceName;
	private int mTxtVersion;
	private AvailableFormats mAvailableFormats;
	private Bundle[] mBundles;
	private int mId;
	private int mRefTime;
	private int mMaxChannelsPerBundle;
	private int mNumRedundant;
	private int mLatency;
	private boolean mDefault;
	
	// Public Interface
	public DefaultChannelAdvertisement(String name, String regtype, int interfaceIndex)
	{
		super(name, regtype, interfaceIndex);
		
		// Splits the advertised name at the first '@': "Ch1@DevA" gives channel "Ch1" and device
		// "DevA", and "a@b@c" gives device "b@c". A name with no '@' makes indexOf return -1, and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		int i = name.indexOf('@');
		mChannelName = name.substring(0, i);
		mDeviceName = name.substring(i + 1);
	}

	public DefaultChannelAdvertisement(String channelName, String deviceName, String regtype, int interfaceIndex, int id, boolean def, AvailableFormats availableFormats)
	{
		// Builds the name in the same channel@device form that the other constructor splits, so
		// both paths agree.
		super(channelName + "@" + deviceName, regtype, interfaceIndex);
		mChannelName = channelName;
		mDeviceName = deviceName;
		mId = id;
		mDefault = def;
		mAvailableFormats = availableFormats;
	}
	
	public void setTxtVersion(int version)
	{
		mTxtVersion = version;
	}

	public void setAvailableFormats(AvailableFormats availableFormats)
	{
		mAvailableFormats = availableFormats;
	}

	public void setBundles(int[] bundles, int[] slots)
	{
		// The assert is checked only when assertions are enabled. Otherwise a shorter slots array
		// throws ArrayIndexOutOfBoundsException in the loop, and extra slots entries are ignored.
		assert bundles.length == slots.length;
		
		mBundles = new Bundle[bundles.length];
		// Pairs by position: bundles {1,2} with slots {3,4} gives Bundle(1,3) and Bundle(2,4).
		for (int i = 0; i < bundles.length; i++)
			mBundles[i] = new Bundle(bundles[i], slots[i]);
	}
	
	public void setRefTime(int refTime)
	{
		mRefTime = refTime;
	}

	public void setLatency(int latency)
	{
		mLatency = latency;
	}

	public void setDefault(boolean def)
	{
		mDefault = def;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public void setMaxChannelsPerBundle(int maxChannelsPerBundle)
	{
		mMaxChannelsPerBundle = maxChannelsPerBundle;
	}

	public void setNumRedundant(int numRedundant)
	{
		mNumRedundant = numRedundant;
	}

	public String getChannelName()
	{
		return mChannelName;
	}
	
	public String getDeviceName()
	{
		return mDeviceName;
	}
	
	public int getTxtVersion()
	{
		return mTxtVersion;
	}
	
	public AvailableFormats getAvailableFormats()
	{
		return mAvailableFormats;
	}
	
	public int numBundles()
	{
		// Reports 0 until setBundles has run. bundleAtIndex has no such guard and throws
		// NullPointerException until then.
		return (mBundles != null) ? mBundles.length : 0;
	}
	
	public IBundle bundleAtIndex(int index)
	{
		return mBundles[index];
	}

	public int getId()
	{
		return mId;
	}

	public int getRefTime()
	{
		return mRefTime;
	}
	
	public int getLatency()
	{
		return mLatency;
	}

	public boolean isDefault()
	{
		return mDefault;
	}

	public int getMaxChannelsPerBundle()
	{
		return mMaxChannelsPerBundle;
	}
	
	public int getNumRedundant()
	{
		return mNumRedundant;
	}
	
	public int compareTo(com.quavetor.dante.IAdvertisement obj)
	{
		// The other advertisement must be a DefaultChannelAdvertisement, or the cast throws
		// ClassCastException.
		DefaultChannelAdvertisement ca = (DefaultChannelAdvertisement) obj;
		
		int result = 0;
		
		if (result == 0)
			result = mDeviceName.compareToIgnoreCase(ca.mDeviceName);

		if (result == 0)
			result = mId - ca.mId;
		
		// Among advertisements with the same device and id, the default one sorts first.
		if (result == 0 && mDefault != ca.mDefault)
			result = mDefault ? -1 : 1;
		
		if (result == 0)
			result = mChannelName.compareToIgnoreCase(ca.mChannelName);
		
		return result;
	}

	public String getBundleString()
	{
		// Returns null when no bundles were set and an empty string for an empty array. Bundles
		// {1,2} with slots {3,4} give "1.3,2.4".
		if (mBundles == null)
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < mBundles.length; i++)
		{
			if (i > 0)
				sb.append(",");

			sb.append(mBundles[i].mBundle + "." + mBundles[i].mSlot);
		}
		
		return sb.toString();
	}
	
	// Private Interface
	static class Bundle implements IChannelAdvertisement.IBundle
	{
		private int mBundle;
		private int mSlot;
		
		// Public Interface
		public Bundle(int bundle, int slot)
		{
			mBundle = bundle;
			mSlot = slot;
		}
		
		public int getBundle()
		{
			return mBundle;
		}
		
		public int getSlot()
		{
			return mSlot;
		}
	}
}

/*
 * Represents a subscription as a channel name paired with a device name, parsed from and printed
 * as channel@device. A device of "." is shown only when a self name is supplied. Equality compares
 * both names, and hashing goes through toString.
 */
package com.quavetor.router;

import com.quavetor.dante.ITransportTypeConstants;

public class DanteSubscription implements ISubscription, ITransportTypeConstants
{
	private String mChannel;
	private String mDevice;

	/**
	 * Splits at the first '@' and returns null unless at least one character precedes and follows
	 * it, so "a@b@c" gives channel "a" and device "b@c".
	 */
	public static DanteSubscription parse(String str)
	{
		int index = str.indexOf('@');
		if (index > 0 && index < str.length() - 1)
		{
			String channel = str.substring(0, index);
			String device = str.substring(index + 1);
			if (channel != null && device != null)
			{
				return new DanteSubscription(channel, device);
			}
		}
		return null;
	}

	public DanteSubscription(String channel, String device)
		throws IllegalArgumentException
	{
		if (channel == null || device == null)
		{
			throw new IllegalArgumentException("Subscriptions must have non-null values");
		}

		mChannel = channel;
		mDevice = device;
	}

	/**
	 * The argument must be a DanteSubscription; any other ISubscription fails the cast.
	 */
	public DanteSubscription(ISubscription sub)
		throws IllegalArgumentException
	{
		if (sub == null)
		{
			throw new IllegalArgumentException("Subscriptions must have non-null values");
		}

		mChannel = ((DanteSubscription) sub).mChannel;
		mDevice = ((DanteSubscription) sub).mDevice;
	}

	@Override
	public int getTransportType()
	{
		return 1;
	}

	public String getChannel()
	{
		return mChannel;
	}

	public String getDevice()
	{
		return mDevice;
	}
	
	/**
	 * Returns false for null arguments rather than throwing.
	 */
	public boolean equals(String channel, String device)
	{
		if (channel == null || device == null)
		{
			return false;
		}
		
		if (!mChannel.equals(channel))
		{
			return false;
		}
		
		if (!mDevice.equals(device))
		{
			return false;
		}
		
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DanteSubscription)) return false;
		DanteSubscription other = (DanteSubscription) obj;
		
		if (!mChannel.equals(other.mChannel))
		{
			return false;
		}
		if (!mDevice.equals(other.mDevice))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Equal subscriptions produce equal strings, so this agrees with equals.
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		return toFriendlyString(null, false);
	}

	@Override
	public String toFriendlyString(String selfName, boolean displayHtml)
	{
		StringBuilder sb = new StringBuilder(mChannel);
		// Example: channel "ch1" on device "." renders as "ch1" from toString, and as "ch1@Self"
		// given selfName "Self", wrapped in a grey font tag when displayHtml is set.
		if (mDevice.equals("."))
		{
			if (selfName != null)
			{
				if (displayHtml) sb.append("<font color=\"#939393\">");
				sb.append("@");
				sb.append(selfName);
				if (displayHtml) sb.append("</font>");
			}
		}
		else
		{
			sb.append("@");
			sb.append(mDevice);
		}
		return sb.toString();
	}


}

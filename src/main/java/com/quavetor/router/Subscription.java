/*
 * An immutable channel@device pair naming a subscription source. It can be parsed from text or
 * formatted back to it, and equality and hashing are both based on the two strings.
 */
package com.quavetor.router;

public class Subscription
{
	private String mChannel;
	private String mDevice;
	
	public static Subscription parse(String str)
	{
		int separator = str.indexOf('@');
		
		// Returns null when there is no '@' or when it is the first or last character, so "@dev"
		// and "ch@" are rejected. "ch@dev" gives "ch" and "dev", and "a@b@c" splits at the first
		// '@' into "a" and "b@c".
		if (separator <= 0 || separator >= str.length() - 1)
			return null;
		
		String channel = str.substring(0, separator);
		String device = str.substring(separator + 1);
		
		if (channel == null || device == null)
			return null;
		
		return new Subscription(channel, device);
	}

	// Public Interface
	public Subscription(String channel, String device)
	{
		if (channel == null || device == null)
			throw new IllegalArgumentException("Subscriptions must have non-null values");
			
		mChannel = channel;
		mDevice = device;
	}
	
	/**
	 * A copy constructor. It takes both strings from the source and rejects a null source.
	 */
	public Subscription(Subscription srcSubscription)
	{
		if (srcSubscription == null)
			throw new IllegalArgumentException("Subscriptions must have non-null values");
			
		mChannel = srcSubscription.mChannel;
		mDevice = srcSubscription.mDevice;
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
	 * Compares case-sensitively against separate channel and device strings, and returns false if
	 * either argument is null.
	 */
	public boolean equals(String channel, String device)
	{
		if (channel == null || device == null)
			return false;
			
		if (!mChannel.equals(channel))
			return false;

		if (!mDevice.equals(device))
			return false;
			
		return true;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Subscription))
			return false;

		Subscription s = (Subscription) obj;

		if (!mChannel.equals(s.mChannel))
			return false;

		if (!mDevice.equals(s.mDevice))
			return false;
			
		return true;
	}

	public int hashCode()
	{
		// The hash is taken from the "channel@device" text, so two subscriptions that are equal by
		// equals(Object) get the same hash code.
		return toString().hashCode();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(mChannel);
		sb.append("@");
		sb.append(mDevice);
		
		return sb.toString();
	}
}

/*
 * Holds one network interface reported by a remote server, turning the raw MAC and IP byte arrays
 * into address objects once, at construction.
 */
package com.quavetor.conmon;

import com.quavetor.net.Eui48;
import com.quavetor.net.IpAddress;

/**
 * Class that describes a network interface on a remote server, made available
 * by CMC.
 */

public class ConmonNetwork {
	private int mInterfaceIndex;
	private boolean mLinkUp;
	private int mLinkSpeed;
	private Eui48 mMacAddress;
	private IpAddress mIpAddress;

	public ConmonNetwork(int index, boolean linkUp, byte[] macAddress, int linkSpeed, byte[] ipAddress)
	{
		mInterfaceIndex = index;
		mLinkUp = linkUp;
		mMacAddress = new Eui48(macAddress);
		mLinkSpeed = linkSpeed;
		mIpAddress = new IpAddress(ipAddress);
	}
	
	public int getInterfaceIndex()
	{
		return mInterfaceIndex;
	}
	
	public boolean isLinkUp()
	{
		return mLinkUp;
	}
	
	public Eui48 getMacAddress()
	{
		return mMacAddress;
	}
	
	public int getLinkSpeed()
	{
		return mLinkSpeed;
	}
	
	public IpAddress getIpAddress()
	{
		return mIpAddress;
	}

	public String toString()
	{
		// For example index 1, link up and speed 1000 give "1 up mac=<mac> 1000 ip=<ip>", with
		// each address in its own toString form.
		return mInterfaceIndex + " " + (mLinkUp ? "up" : "down") + " mac=" + mMacAddress + " " + mLinkSpeed + " ip=" + mIpAddress;
	}
}

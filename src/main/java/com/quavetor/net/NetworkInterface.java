package com.quavetor.net;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

/**
 * Describes one interface. The MAC address, IP address and netmask are null when not supplied.
 */
public class NetworkInterface
	{
		/**
		 * Returns the network interface instance that matches the name (or null if not found).
		 * 
		 * @param name An interface name as returned by NetworkInterfaces.getInterfaces()
		 * @param all An array of network interface information.
		 * @return The network interface instance that matches the name.
		 * @throws QuavetorException
		 */
		static public NetworkInterface interfaceWithName(String name,NetworkInterface []all) throws QuavetorException
			{
				// Returns the first match; a null array gives null. A null element in the array
				// throws NullPointerException.
				if (all != null)
					{
						for (int i =0;i< all.length;++i)
							{
								if (SafeEquals.safeEquals(all[i].getName(),name))
									return all[i];		
							}
					}
				return null;
			}
		
		/**
		 * Returns the network interface instance that matches the name and address (or null if not found).
		 * 
		 * @param name An interface name as returned by NetworkInterfaces.getInterfaces()
		 * @param address The MAC address of the interface
		 * @param all An array of network interface information.
		 * @return The network interface instance that matches the name and address.
		 * @throws QuavetorException
		 */
		static public NetworkInterface interfaceWithNameAndAddress(String name,Eui48 address,NetworkInterface []all) throws QuavetorException
			{
				if (all != null)
					{
						for (int i =0;i< all.length;++i)
							{
								if (SafeEquals.safeEquals(all[i].getName(),name) &&
											  SafeEquals.safeEquals(all[i].getMacAddress(),address))
									return all[i];		
							}
					}
				return null;
			}
		

		/**
		 * Returns the network interface instance that matches the address (or null if not found).
		 * 
		 * @param address The MAC address of the interface
		 * @param all An array of network interface information.
		 * @return The network interface instance that matches the address.
		 * @throws QuavetorException
		 */
		static public NetworkInterface interfaceWithAddress(Eui48 address,NetworkInterface []all) throws QuavetorException
			{
				if (all != null)
					{
						for (int i =0;i< all.length;++i)
							{
								if (SafeEquals.safeEquals(all[i].getMacAddress(),address))
									return all[i];		
							}
					}
				return null;
			}
		
		/**
		 * Get the loopback interface from an array of network interfaces
		 * 
		 * @see NetworkInterfaces#getInterfaces()
		 * @param all An array of network interface information.
		 * @return The NetworkInterface instance for the loopback interface
		 * @throws QuavetorException
		 */
		static public NetworkInterface getLoopbackInterface(NetworkInterface[] all) throws QuavetorException
			{
				if (all != null)
					{
						for (int i =0;i< all.length;++i)
							{
								// Matches on the reported type only, not on the isLoopback flag.
								if (all[i].getType() == TYPE_LOOPBACK)
									return all[i];		
							}
					}
				return null;				
			}
		
		/**
		 * getInterfaceTypeString names these values, and any other value prints as "?".
		 */
		public static final int TYPE_OTHER = 0;
		public static final int TYPE_ETHERNET = 1;
		public static final int TYPE_LOOPBACK = 2;
		public static final int TYPE_WIRELESS = 3;
		public static final int TYPE_VIRTUAL = 4;
		public static final int TYPE_FIREWIRE = 5;
		public static final int TYPE_BLUETOOTH = 6;
		
		/**
		 * Get a string representation from an integer constant
		 * 
		 * @param type Type of network interface
		 * @return Returns a string describing the interface type
		 */
		static final public String getInterfaceTypeString(int type)
			{
				switch (type)
				{
					case TYPE_OTHER:
						return "Other";
					case TYPE_ETHERNET:
						return "Ethernet";
					case TYPE_LOOPBACK:
						return "Loopback";
					case TYPE_WIRELESS:
						return "Wireless";
					case TYPE_VIRTUAL:
						return "Virtual";
					case TYPE_FIREWIRE:
						return "Firewire";
					case TYPE_BLUETOOTH:
						return "Bluetooth";
					default: 
						return "?";
				}
			}
		
		public NetworkInterface(String name)
			{
				// An index of -1 marks the index as invalid, per getIndex.
				this(name,
						TYPE_OTHER,
						-1,
						false,
						false,
						false,
						0,
						null,
						null,
						null);
			}
		
		public NetworkInterface(String name, 
				int type, 
				int index, 
				boolean linkUp, 
				boolean isLoopback,
				boolean canMulticast,
				int linkSpeed,
				byte[] macAddress,
				byte[] ipAddress,
				byte[] netmask)
			{
				mName = name;
				mType = type;
				mIndex = index;
				mLinkUp = linkUp;
				mIsLoopback = isLoopback;
				mCanMulticast = canMulticast;
				mLinkSpeed = linkSpeed;
				
				// Each array is checked by its wrapper's constructor. The IP address and netmask
				// arrays must hold four bytes, or IllegalArgumentException is thrown. Those two
				// arrays are kept by reference, not copied.
				if(macAddress != null)	
					mMacAddress = new Eui48(macAddress);
				if(ipAddress != null)
					mIpAddress = new IpAddress(ipAddress);
				if(netmask != null)
					mNetmask = new IpAddress(netmask);				
			}  	

		private String mName;
		private int mType;
		private int mIndex;
		private boolean mLinkUp;
		private boolean mCanMulticast;
		private boolean mIsLoopback;
		private int mLinkSpeed;
		private Eui48 mMacAddress;
		private IpAddress mIpAddress;
		private IpAddress mNetmask;

		/**
		 * Get the network interface name/device path
		 * @return The name of the network interface
		 */
		public String getName()
			{
				return mName;
			}

		/**
		 * Get the network interface type. Returns one of the TYPE values defined in NetworkInterface.
		 * 
		 * @see #TYPE_OTHER
		 * @see #TYPE_ETHERNET
		 * @see #TYPE_LOOPBACK
		 * @see #TYPE_WIRELESS
		 * @see #TYPE_FIREWIRE
		 * @return The interface type
		 */
		public int getType()
			{
				return mType;
			}

		/**
		 * Gets the network interface index. Note a negative index is invalid.
		 * 
		 * @return The network interface index
		 */
		public int getIndex()
			{
				return mIndex;
			}
		
		/**
		 * Check if the interface is up (possible connected to the network)
		 * 
		 * @return True if the link is up
		 */
		public boolean isLinkUp()
			{
				return mLinkUp;
			}
		
		/**
		 * Test if the network interface is the loopback interface.
		 * 
		 * return True if the interface is the loopback interface (true also for interface reported as TYPE_LOOPBACK)
		 */
		public boolean isLoopback()
			{
				return mIsLoopback;
			}
	
		/**
		 * Test if the interface supports multicasting
		 * 
		 * @return True if the interface supports multicasting
		 */
		public boolean canMulticast()
			{
				return mCanMulticast;
			}
	
		/**
		 * Returns the nominal link speed in megabytes/second.
		 * 
		 * @return Returns the approximate link speed in MB/s
		 */
		public int getLinkSpeed()
			{
				return mLinkSpeed;
			}
		
		/**
		 * Returns the hardware MAC address of the interface
		 * 
		 * @return The MAC address, or null if unknown
		 */
		public Eui48 getMacAddress()
			{
				return mMacAddress;
			}
		
		/**
		 * Returns the IP address of the interface
		 * 
		 * @return The IP address, or null if unknown
		 */
		public IpAddress getIpAddress()
			{
				return mIpAddress;
			}

		/**
		 * Returns the IP network mask of the interface
		 * 
		 * @return The IP netmask, or null if unknown
		 */
		public IpAddress getNetmask()
			{
				return mNetmask;
			}
		
		/**
		 * Check if two interfaces occupy the same IP subnet.
		 * 
		 * @param ni NetworkInterface to check against
		 * @return True if the interfaces are on the same subnet.
		 */
		public boolean equalSubnets(NetworkInterface ni)
			{
				// Throws if either interface lacks an IP address or netmask, or if ni is null.
				// Differing masks give false.
				return IpAddress.equalSubnets(mIpAddress, mNetmask, ni.mIpAddress, ni.mNetmask);
			}
		
		/**
		 * Return a string describing the NetworkInterface instance
		 * @return A string representation of the NetworkInterface instance
		 */
		public String toString()
			{
				// Missing addresses print as "null".
				return (mName + " (" + mIndex + "," + getInterfaceTypeString(mType) + ") "
						+ (mLinkUp ? "up" : "down") + "/"
						+ (mIsLoopback ? "loopback" : "not loopback") + "/"
						+ (mCanMulticast ? "multicast" : "no multicast")
						+ " " + mLinkSpeed
						+ "MB/s " + mMacAddress + " " + mIpAddress + "/" + mNetmask);
			}
	}

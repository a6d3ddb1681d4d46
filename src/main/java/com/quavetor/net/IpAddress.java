package com.quavetor.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Holds exactly four address bytes, most significant first. The byte[] constructor keeps the
 * caller's array rather than copying it, so later writes to that array change this address.
 */
public class IpAddress implements Comparable
	{
		
		/**
		 * Parses a string (e.g. "192.168.1.1") to a new
		 * byte array.
		 * @param str The address in a dotted quadlet string form
		 */
		static public byte[] parseBytes(String str) throws java.text.ParseException
			{
				// StringTokenizer merges adjacent dots and ignores leading or trailing ones, so
				// only non-empty parts are counted here.
				StringTokenizer tok = new StringTokenizer(str,".");
				if (tok.countTokens() != 4)
					{
						throw new ParseException("Not a valid Ip Address",0);
					}
				int[]k = new int[4];
				for (int i = 0; i < 4; ++i)
					{
						String s = tok.nextToken();
						
						// Rejecting every non-digit keeps signs and spaces away from parseInt, so
						// "-1" or " 1" fail here.
						for (int j = 0; j < s.length(); ++j)
						{
							if (Character.isDigit(s.charAt(j)) == false)
								throw new ParseException("Not a valid Ip Address",0);
						}
						
						k[i] = Integer.parseInt(s);
						// After the digit check only the upper bound can fail, for example "256".
						if (k[i] < 0 ||k[i] > 255)
							{
								throw new ParseException("Not a valid Ip Address",0);
							}
					}
				
				// The cast maps 128..255 to negative bytes; 192 is stored as -64.
				return new byte[] {(byte)(k[0]&0xff),(byte)(k[1]&0xff),(byte)(k[2]&0xff),(byte)(k[3]&0xff)};
			}
		
		/**
		 * Creates a new IpAddress, parsing a string (e.g. "192.168.1.1") to a new
		 * byte array.
		 * @param str The address in a dotted quadlet string form
		 * @return A new IpAddress
		 */
		static public IpAddress parse(String str) throws java.text.ParseException
			{
				return new IpAddress(parseBytes(str));
			}
		
		/**
		 * Safely copies an IpAddress to another IpAddress.  Null pointers
		 * are copied safely.
		 * 
		 * @param to The IpAddress to copy to, may be null
		 * @param from The IpAddress to copy from, may be null
		 * @return The IpAddress copied to
		 */
		public static IpAddress safeCopy(IpAddress to, IpAddress from)
			{
				// A null source returns null and leaves a non-null target untouched. Otherwise the
				// target is changed in place, so anyone else holding it sees the new value.
				if ((from == null))
					return null;
				else if ((to == null))
					return new IpAddress(from);
				else
					{
						to.copy(from);
						return to;
					}
			}
		
		/**
		 * Create a loopback address (127.0.0.1)
		 * @return a loopback address
		 */
		static public IpAddress createLoopback()
			{
				return new IpAddress(new byte[]{(byte)127,(byte)0,(byte)0,(byte)1});
			}
		
		/**
		 * BITMASKS[j] is bit j of a byte, so index 7 is the high bit.
		 */
		public static final int[] BITMASKS = {1,2,4,8,16,32,64,128};
		private final byte[] mAddress;
		
		/**
		 * Create an IpAddress
		 * @param address The byte array (size 4) representing the address
		 */
		public IpAddress(byte[] address)
			{
				if (address == null || address.length != 4)
					{
						// With assertions enabled this throws AssertionError instead of
						// IllegalArgumentException.
						assert false;
						throw new IllegalArgumentException();
					}
				
				mAddress = address;
			}
		
		/**
		 * Create an IpAddress from a copy
		 * @param address The IpAddress to copy
		 */
		public IpAddress(IpAddress address)
			{
				mAddress = new byte[4];
				System.arraycopy(address.mAddress,0,mAddress,0,4);
			}  	
		
		/**
		 * Get a copy of the raw bytes for this address
		 * @return The ipaddress stored as an array of 4 bytes.
		 */
		public byte[] getBytes()
			{
				// A clone, so callers cannot change this address through the returned array.
				return mAddress.clone();
			}
		
		
		/**
		 * Convert an IpAddress instance to a long
		 * 
		 * @param addr IpAddress to convert
		 * @return The 32 bit integer converted to a long, or 0 if pointer is null
		 */
		public static long toInteger(IpAddress addr)
			{
				long result = 0;
				
				if (addr != null)
					{
						for (int i =0; i< 3;++i)
							{
								result =   ((long)((addr.mAddress[i]) & 0xff))   | result;
								result <<= 8;
							}
						result = (long)(addr.mAddress[3] & 0xff)  | result;
					}
				
				return result;
			}

		/**
		 * Creates a new IpAddress instance from a 32 bit word
		 * 
		 * @param addr the 32 bit word representing the IpAddress
		 * @return The IpAddress instance created
		 */
		public static IpAddress fromInteger(long addr)
			{
				byte[] byteArray = new byte[4];
				// Only the low 32 bits are used; higher bits are dropped. This reverses toInteger.
				for (int i = 3; i>0;--i)
					{
						byteArray[i] = (byte)(addr & 0xff);
						addr >>=8;
					}
				byteArray[0] = (byte)(addr & 0xff);
				return new IpAddress(byteArray);
			}
		
		/**
		 * Checks if the subnets of two IpAddresses are equivalent.
		 * 
		 * @return If the subnets of the two addresses are equivalent.
		 */
		public static boolean equalSubnets(IpAddress address1, IpAddress ipNetmask1, IpAddress address2, IpAddress ipNetmask2)
			{
				// All four arguments must be non-null. Different masks always give false, even if
				// both addresses fall in one range.
				for (int i=0;i<4;++i)
					{
						if (ipNetmask1.mAddress[i] != ipNetmask2.mAddress[i])
							return false; // netmasks don't match

						int subnet1 = address1.mAddress[i] & ipNetmask1.mAddress[i];
						int subnet2 = address2.mAddress[i] & ipNetmask2.mAddress[i];
						if (subnet1 != subnet2)
							return false; // subnets don't match
					}

				return true;
			}
		
		public static boolean overlaps(IpAddress address1, IpAddress ipNetmask1, IpAddress address2, IpAddress ipNetmask2)
			{
				for (int i = 0; i < 4; ++i)
					{
						int netmask = ipNetmask1.mAddress[i] & ipNetmask2.mAddress[i];

						int subnet1 = address1.mAddress[i] & netmask;
						int subnet2 = address2.mAddress[i] & netmask;
						if (subnet1 != subnet2)
							return false;
					}
				return true;
			}
		
		public boolean inSubnet(IpAddress subnet, IpAddress mask)
			{
				for (int i=0;i<4;++i)
					{
						int address_prefix = mAddress[i] & mask.mAddress[i];
						
						int subnet_prefix = subnet.mAddress[i] & mask.mAddress[i];
						
						if (address_prefix != subnet_prefix)
							return false;
					}
				return true;
			}
		
		/**
		 * IP addresses are made up of the Network and Host portions.  The network portion is summarised using
		 * a network mask.  For a class B address: 255.255.0.0.
		 * 
		 * @param Netmask The network mask
		 * @return The network address, or null if Netmask is not a valid netmask
		 */

		public IpAddress getNetworkAddress(IpAddress Netmask)
			{

				IpAddress networkAddress = new IpAddress(new byte[]{(byte)0,(byte)0,(byte)0,(byte)0});
				
				if (Netmask.isNetmask() == false)
					return null;
				
				for (int i=0;i<4;++i)
					{
						networkAddress.mAddress[i] = (byte)(this.mAddress[i] & Netmask.mAddress[i]);
					}
				
				return networkAddress;
			}
		
		/**
		 * Get the netmask from the number of leading bits
		 * @param netmask The number of 1's in a netmask
		 * @return An IpAddress instance with the netmask bytes
		 */
		public static IpAddress getNetmask(int netmask) 
			{
				byte[] bytes = new byte[4];
				for (int i =0; i< netmask;++i)
					{
						bytes[i/8] |= (1 << (7-(i%8)));
					}
				return new IpAddress(bytes);
			}

		/**
		 * Get the subnet from the number of leading bits
		 * @param netmask The netmask, as the number of set bits
		 * @return The original IPAddress masked by netmask
		 */
		public IpAddress getSubnet(int netmask)
			{
				IpAddress netmaskFull = getNetmask(netmask);
				return getSubnet(netmaskFull);
			}

		/**
		 * Get the subnet from the netmask
		 * @param netmaskIn The netmask, as a full IPAddress
		 * @return The original IPAddress masked by netmask
		 */
		public IpAddress getSubnet(IpAddress netmaskIn)
			{
				if (netmaskIn == null)
					return null;
				// Works on a copy so the caller's mask is unchanged. Unlike getNetworkAddress, the
				// mask is not checked here.
				IpAddress netmask = new IpAddress(netmaskIn);
				for (int i =0; i< 4;++i)
					netmask.mAddress[i] &= this.mAddress[i];
				return netmask;
			}

		/**
		 * Get the broadcast address using the number of leading bits
		 * @param netmask The netmask, as the number of set bits
		 * @return The broadcast address
		 */
		public IpAddress getBroadcast(int netmask)
			{
				IpAddress netmaskFull = getNetmask(netmask);
				return getBroadcast(netmaskFull);
			}

		/**
		 * Get the broadcast address using the netmask
		 * @param netmaskIn The netmask, as a full IPAddress
		 * @return The broadcast address
		 */
		public IpAddress getBroadcast(IpAddress netmaskIn)
			{
				if (netmaskIn == null)
					return null;
				IpAddress netmask = new IpAddress(netmaskIn);
				for (int i =0; i< 4;++i)
					{
						byte subnetOctet = (byte)(netmask.mAddress[i] & this.mAddress[i]); 
						netmask.mAddress[i] = (byte)(~netmaskIn.mAddress[i] ^ subnetOctet);
					}
				return netmask;
			}

		@Override
		public boolean equals(Object o)
			{
				// Also equal to a raw byte[] holding the same four bytes.
				if (o instanceof IpAddress)
					return Arrays.equals(mAddress,((IpAddress)o).mAddress);
				else if (o instanceof byte[])
					return Arrays.equals(mAddress,(byte[])o);
				else
					return false;
			}
		
		@Override
		public int hashCode()
			{
				return Arrays.hashCode(mAddress);
			}
		
		public int compareTo(Object o)
			{
				// Compares octets unsigned, first differing octet decides, and the result lies in
				// -255..255. Objects of any other type compare as 0. A byte[] argument needs at
				// least four elements.
				if (o instanceof IpAddress)
					{
						IpAddress ip = (IpAddress)o;
						
						for (int i = 0; i < 4; ++i)
							{
								final int diff = ((this.mAddress[i] & 0xff) - (ip.mAddress[i] & 0xff));
								if (diff != 0)
									return diff;
							}
						
					}
				else if (o instanceof byte[])
					{
						byte[] b = (byte[])o;
						for (int i = 0; i < 4; ++i)
							{
								final int diff = ((this.mAddress[i] & 0xff) - (b[i] & 0xff));
								if (diff !=0)
									return diff;
							}
						
					}
				
				return 0;
			}
		
		public void copy(IpAddress address)
			{
				System.arraycopy(address.mAddress,0,mAddress,0,4);
			}
		
		public boolean isUnicast()
			{
				return isNonZero() && !isMulticast() && !isLocalBroadcast();
			}
		
		public boolean isMulticast()
			{
				final int a = mAddress[0]&0xff;
				return a >= 224 && a<=239;
			}     	
		
		public boolean isLocalBroadcast()
			{
				for (int i = 0; i < 4; ++i)
					{
						if (mAddress[i] != (byte)255)
							return false;
					}
				return true;
			}
		
		public boolean isNonZero()
			{
				return ((mAddress[0] !=0) ||
						(mAddress[1] !=0 ) ||
						(mAddress[2] !=0 ) ||
						(mAddress[3] != 0));
			}
		
		public boolean isZero()
			{
				return ((mAddress[0] ==0) &&
						(mAddress[1] ==0 ) &&
						(mAddress[2] ==0 ) &&
						(mAddress[3] == 0));
			}
		
		public boolean isFirstOctetZero()
			{
				return ((mAddress[0] == 0) ||  ((mAddress[0] & (byte)255) == 0));
			}     	

		/**
		 * Check if an IpAddress holds a valid netmask.
		 * 
		 * Assuming a netmask is a continuous run of 1's followed by a continuous run
		 * of 0's (for example, 255.255.255.0 = 11111111.11111111.11111111.00000000), 
		 * check that no bits are set after a 0 bit is found.  Either one after the other. 
		 * @return True if it is a netmask.
		 */
		public boolean isNetmask()
			{
				// off counts zero bits seen so far, and any one bit after a zero fails. The checks
				// below reject /32 (off 0) and /0 (off 32), so only /1 to /31 pass.
				int off = 0;

				for (int i = 0; i < 4; ++i)
					{
						for (int j =7;j>=0;--j)
							{
								if ((mAddress[i] & BITMASKS[j]) > 0)
									{
										if (off>0)
											return false;
									}
								else
									{
										++off;
									}
							}
					}
				if (off == 0)
					return false; // 255.255.255.255
				
				return (off < 32);
			}
		
		/**
		 * Check the number of bits in the IpAddress.
		 * 
		 * Assuming a netmask is a continuous run of 1's followed by a continuous run
		 * of 0's (for example, 255.255.255.0 = 11111111.11111111.11111111.00000000), 
		 * check that no bits are set after a 0 bit is found.  Either one after the other. 
		 * @return The number of set bits in a netmask
		 */
		public int getSubnetMaskBits()
			{
				int off = 0;

				if (isNetmask() == false)
					return 0;
				
				for (int i = 0; i < 4; ++i)
					{
						for (int j =7;j>=0;--j)
							{
								if ((mAddress[i] & BITMASKS[j]) > 0)
									{
										++off;
									}
								else
									{
										if (off > 0)
											return off;
									}
							}
					}
				return 0;
			}     	

		public InetAddress toInetAddress() throws java.net.UnknownHostException
			{
				// Four bytes give an IPv4 address without any name lookup.
				return InetAddress.getByAddress(mAddress);
			}
		
		@Override
		public String toString()
			{
				// The & 0xff prints octets unsigned, so -64 shows as 192.
				return (mAddress[0]&0xff)+ "." +(mAddress[1]&0xff)+ "." + (mAddress[2]&0xff) + "." + (mAddress[3]&0xff);
			}
		
		/**
		 * Construct an addresss from an array of 4 integers (0-255)
		 * @param address Integer array of 4
		 */
		public IpAddress(int[] address)
		{
			if (address == null || address.length != 4)
			{
				assert false;
				throw new IllegalArgumentException();
			}

			mAddress = new byte[4];
			for (int i = 0; i < 4; ++i)
			{
				// Each element must be 0..255.
				if (address[i] < 0 || address[i] > 255)
				{
					assert false;
					throw new IllegalArgumentException();
				}

				mAddress[i] = (byte)(address[i] & 0xff);
			}
		}

		public static void main(String[] arg) throws Exception
			{
				
				String _addr = "192.168.12.24";
				
				IpAddress addr = IpAddress.parse(_addr);
				
				System.err.println("Addr is " + addr);
				
				// Prints prefixes /1 through /30 for the sample address.
				for (int i =1;i<31;++i)				
					{
						IpAddress netmask = IpAddress.getNetmask(i);
						IpAddress subnet = addr.getSubnet(netmask);
						IpAddress bcast = addr.getBroadcast(netmask);
						
						System.err.println(i + ": netmask=" + netmask
								+ " subnet=" + subnet
								+ " broadcast=" + bcast);
					}
				
				
			}
	}

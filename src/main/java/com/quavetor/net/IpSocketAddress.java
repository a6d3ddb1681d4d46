package com.quavetor.net;

/**
 * Represents an IP address and port.
 */
public class IpSocketAddress implements Comparable<IpSocketAddress>
	{
		/**
		 * Port values are not range-checked anywhere in this class.
		 */
		private IpAddress mHost;
		private int mPort;
		
		/**
		 * Constructor
		 * @param host The host address
		 * @param port The port
		 */
		public IpSocketAddress(byte[] host, int port)
			{
				mHost = new IpAddress(host);
				mPort = port;
			}
		
		/**
		 * Constructor
		 * @param host The host address
		 * @param port The port
		 */
		public IpSocketAddress(IpAddress host, int port)
			{
				// The host is stored as given, not copied. A null host makes getHostBytes, equals,
				// hashCode and compareTo throw.
				mHost = host;
				mPort = port;
			}
		
		public IpSocketAddress(IpSocketAddress address)
			{
				
				mHost = new IpAddress(address.mHost);
				mPort = address.mPort;
			}
		
		/**
		 * Returns the host address
		 * @return The host address as an IpAddress object
		 */
		public IpAddress getHost() { return mHost; }
		
		/**
		 * Returns the host address
		 * @return The host address as a byte array
		 */
		public byte[] getHostBytes() { return mHost.getBytes(); }
		
		/**
		 * Returns the port
		 * 
		 * @return The port number
		 */
		public int getPort() { return mPort; }
		
		/**
		 * Override from java.lang.Object
		 */
		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof IpSocketAddress)) return false;
			
			IpSocketAddress s = (IpSocketAddress)o;
			if(!mHost.equals(s.mHost))
				return false;
			if(mPort != s.mPort)
				return false;
			return true;
		}
		
		/**
		 * Override from java.lang.Object
		 */
		@Override
		public int hashCode()
		{
			return 31 * mHost.hashCode() + mPort;
		}

		
		/**
		 * Implements java.lang.Comparable.compareTo
		 */
		public int compareTo(IpSocketAddress s)
		{
			// Orders by host, then by port.
			int diff = mHost.compareTo(s.mHost);
			if(diff != 0)
				return diff;
			return mPort - s.mPort;
		}
		
		@Override
		public String toString()
		{
			return (mHost+":"+mPort);
		}
		
		/**
		 * Create a loopback address (127.0.0.1)
		 * @param port IP port number
		 * @return A loopback address with an accompanying port
		 */
		static public IpSocketAddress createLoopback(int port)
		{
			return new IpSocketAddress(IpAddress.createLoopback(), port);
		}
		
		static public IpSocketAddress parse(String str)
		{
			// Splits at the first colon.
			int colonIndex = str.indexOf(':');
			
			if(colonIndex < 0)
				return null;
			
			String hostString = str.substring(0, colonIndex);
			String portString = str.substring(colonIndex+1);
			
			if(hostString == null || portString == null || portString.length() == 0)
				return null;
			
			byte [] host = null;
			
			// A bare "0" is shorthand for 0.0.0.0.
			if (hostString.equals("0"))
				{
					host = new byte[]{(byte)0,(byte)0,(byte)0,(byte)0};
				}
			else
				{
					// split drops trailing empty parts, so "1.2.3." yields three parts and returns
					// null.
					String[] numbers = hostString.split("\\.");
					
					if (numbers.length != 4)
						return null;
					
					host = new byte[4];
					for (int i =0;i<4;++i)
						{
							if (numbers[i].length() == 0)
								return null;
							// A non-numeric octet throws NumberFormatException instead of
							// returning null. Octets are not range-checked; the byte cast keeps
							// the low eight bits, so 300 becomes 44.
							int temp = Integer.parseInt(numbers[i]);
							host[i] = (byte)(temp & (byte)255);
						}
					
				}
			
			
			// A non-numeric port throws NumberFormatException; it does not return null.
			int port = Integer.parseInt(portString);
			
			return new IpSocketAddress(host,port);
		}
	}

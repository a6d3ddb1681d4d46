/*
 * Holds reserved IPv4 subnets as static fields, filled once from CIDR strings when the class
 * initializes.
 */
package com.quavetor.net;

import java.text.ParseException;

/**
 * Constants for various reserved subnets.
 */
public final class Subnets
{
	static public Subnet THIS_NETWORK = null;
	static public Subnet LOCALHOST = null;
	static public Subnet MULTICAST = null;
	static public Subnet FUTURE_USE = null;
	
	static
	{
		try
		{
			THIS_NETWORK = new Subnet("0.0.0.0/8");
			LOCALHOST = new Subnet("127.0.0.0/8");
			MULTICAST = new Subnet("224.0.0.0/4");
			FUTURE_USE = new Subnet("240.0.0.0/4");
		}
		catch(ParseException e)
		{
			// A parse failure is only printed, so the failing constant and every one after it stay
			// null.
			e.printStackTrace();
		}
	}
}

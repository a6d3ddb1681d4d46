package com.quavetor.net;

import java.text.ParseException;

/**
 * An IPv4 subnet: the network address and the number of prefix bits. The address is stored
 * masked, so subnets built from two hosts on the same network are equal.
 */
public class Subnet implements Comparable<Subnet>
{
    private final IpAddress mNetworkAddress;
    private final int mPrefixBits;

    /**
     * @param cidr The subnet in the form "a.b.c.d/n", with n from 0 to 32
     */
    public Subnet(String cidr) throws ParseException
    {
        int slash = cidr.indexOf('/');
        if (slash < 0)
            throw new ParseException("Missing prefix length: " + cidr, cidr.length());
        int prefixBits;
        try
        {
            prefixBits = Integer.parseInt(cidr.substring(slash + 1));
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Invalid prefix length: " + cidr, slash + 1);
        }
        if (prefixBits < 0 || prefixBits > 32)
            throw new ParseException("Invalid prefix length: " + cidr, slash + 1);
        mPrefixBits = prefixBits;
        mNetworkAddress = IpAddress.parse(cidr.substring(0, slash)).getSubnet(prefixBits);
    }

    public Subnet(IpAddress address, int prefixBits)
    {
        mPrefixBits = prefixBits;
        mNetworkAddress = address.getSubnet(prefixBits);
    }

    public Subnet(IpAddress address, IpAddress netmask)
    {
        this(address, netmask.getSubnetMaskBits());
    }

    public boolean contains(IpAddress address)
    {
        return address != null && mNetworkAddress.equals(address.getSubnet(mPrefixBits));
    }

    public IpAddress getNetworkAddress()
    {
        return new IpAddress(mNetworkAddress);
    }

    public IpAddress getBroadcastAddress()
    {
        return mNetworkAddress.getBroadcast(mPrefixBits);
    }

    /**
     * Orders by network address, then by prefix length.
     */
    @Override
    public int compareTo(Subnet other)
    {
        int compare = mNetworkAddress.compareTo(other.mNetworkAddress);
        return compare != 0 ? compare : Integer.compare(mPrefixBits, other.mPrefixBits);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Subnet))
            return false;
        Subnet other = (Subnet)obj;
        return mPrefixBits == other.mPrefixBits && mNetworkAddress.equals(other.mNetworkAddress);
    }

    @Override
    public int hashCode()
    {
        return (int)IpAddress.toInteger(mNetworkAddress) * 31 + mPrefixBits;
    }

    @Override
    public String toString()
    {
        return mNetworkAddress + "/" + mPrefixBits;
    }
}

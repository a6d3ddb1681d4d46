/*
 * Holds one network interface's address configuration: a static or dynamic flag, plus an IP
 * address, netmask, DNS server and gateway, each of which may be null. Values come in as IpAddress
 * objects, as raw byte arrays wrapped one by one, or from another INetworkInterfaceAddresses
 * through copy. equals compares all five values against any implementation of the interface.
 * equalConfig looks at the addresses only when both sides are static, so two dynamic
 * configurations with different leases still count as the same configuration.
 */
package com.quavetor.net;

public class DefaultNetworkInterfaceAddresses implements INetworkInterfaceAddresses
{
    private boolean mIsStatic;
    private IpAddress mIpAddress;
    private IpAddress mNetmask;
    private IpAddress mDnsServer;
    private IpAddress mGateway;
    
    
    /**
     * Null-tolerant equality used by both comparisons: two nulls are equal, exactly one null is
     * not equal, and otherwise the left object's equals decides.
     */
    public static boolean safeEquals(Object a, Object b)
    {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }
    
    public DefaultNetworkInterfaceAddresses(
            boolean isStatic, IpAddress ipAddress, IpAddress netmask,
            IpAddress dnsServer, IpAddress gateway)
    {
        mIsStatic = isStatic;
        mIpAddress = ipAddress;
        mNetmask = netmask;
        mDnsServer = dnsServer;
        mGateway = gateway;
    }
    
    public DefaultNetworkInterfaceAddresses(
            boolean isStatic,
            byte[] ipAddressBytes, byte[] netmaskBytes,
            byte[] dnsServerBytes, byte[] gatewayBytes)
    {
        mIsStatic = isStatic;
        // A null array leaves the field null instead of wrapping it, so the matching byte getter
        // returns null for it again.
        mIpAddress = (ipAddressBytes != null) ? new IpAddress(ipAddressBytes) : null;
        mNetmask = (netmaskBytes != null) ? new IpAddress(netmaskBytes) : null;
        mDnsServer = (dnsServerBytes != null) ? new IpAddress(dnsServerBytes) : null;
        mGateway = (gatewayBytes != null) ? new IpAddress(gatewayBytes) : null;
    }
    
    public DefaultNetworkInterfaceAddresses(INetworkInterfaceAddresses other)
    {
        // The fields still hold their defaults here, so every safeCopy call in copy receives null
        // as the current value.
        copy(other);
    }
    
    public boolean isStatic()
    {
        return mIsStatic;
    }
    
    public IpAddress getIpAddress()
    {
        return mIpAddress;
    }
    
    public IpAddress getNetmask()
    {
        return mNetmask;
    }
    
    public IpAddress getDnsServer()
    {
        return mDnsServer;
    }
    
    public IpAddress getGateway()
    {
        return mGateway;
    }
    
    public byte[] getIpAddressBytes()
    {
        // A null field gives null instead of throwing; otherwise the bytes come from
        // IpAddress.getBytes.
        return (mIpAddress != null) ? mIpAddress.getBytes() : null;
    }
    
    public byte[] getNetmaskBytes()
    {
        return (mNetmask != null) ? mNetmask.getBytes() : null;
    }
    
    public byte[] getDnsServerBytes()
    {
        return (mDnsServer != null) ? mDnsServer.getBytes() : null;
    }
    
    public byte[] getGatewayBytes()
    {
        return (mGateway != null) ? mGateway.getBytes() : null;
    }
    
    @Override
    public boolean equals(Object other)
    {
        // Any implementation of the interface is accepted, so the other side is read only through
        // its getters, never through its fields.
        if (other == null || !(other instanceof INetworkInterfaceAddresses)) {
            return false;
        }
        
        INetworkInterfaceAddresses a = (INetworkInterfaceAddresses)other;
        
        // All five values must match, including the addresses of a dynamic interface; equalConfig
        // is the looser comparison.
        if (mIsStatic != a.isStatic()) return false;
        if (!safeEquals(mIpAddress, a.getIpAddress())) return false;
        if (!safeEquals(mNetmask, a.getNetmask())) return false;
        if (!safeEquals(mDnsServer, a.getDnsServer())) return false;
        if (!safeEquals(mGateway, a.getGateway())) return false;
        return true;
    }

    public void copy(INetworkInterfaceAddresses other)
    {
        // other must be non-null because its getters are called directly; each address passes
        // through IpAddress.safeCopy with the current field as first argument.
        mIsStatic = other.isStatic();
        mIpAddress = IpAddress.safeCopy(mIpAddress, other.getIpAddress());
        mNetmask = IpAddress.safeCopy(mNetmask, other.getNetmask());
        mDnsServer = IpAddress.safeCopy(mDnsServer, other.getDnsServer());
        mGateway = IpAddress.safeCopy(mGateway, other.getGateway());
    }

    
    public boolean equalConfig(INetworkInterfaceAddresses other)
    {
        if (other == null) {
            return false;
        }
        
        if (mIsStatic != other.isStatic()) {
            return false;
        }
        
        // Both flags are equal by this point, so this branch runs only when both sides are static.
        // Example: two dynamic configurations holding different leased IPs skip it and return
        // true.
        if (mIsStatic) {                
            //if network interface is static, then compare the addresses as well
        
            if (!safeEquals(mIpAddress, other.getIpAddress())) {
                return false;
            }
            
            if (!safeEquals(mNetmask, other.getNetmask())) {
                return false;
            }
            
            if (!safeEquals(mDnsServer, other.getDnsServer())) {
                return false;
            }

            if (!safeEquals(mGateway, other.getGateway())) {
                return false;
            }                
        }
        
        return true;
    }
    
    public String toString()
    {
        // Null addresses print as "null", e.g. "isStatic=false ipAddress=null ...".
        return "isStatic=" + mIsStatic
                + " ipAddress=" + mIpAddress
                + " netmask=" + mNetmask
                + " dnsServer=" + mDnsServer
                + " gateway=" + mGateway;
    }
}

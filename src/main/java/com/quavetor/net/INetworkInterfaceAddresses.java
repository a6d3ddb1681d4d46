/*
 * Read-only view of an interface's address configuration, with each address available as an
 * IpAddress or as raw bytes. equalConfig compares two configurations;
 * DefaultNetworkInterfaceAddresses compares their addresses only when both are static.
 */
package com.quavetor.net;

public interface INetworkInterfaceAddresses
{
    public boolean isStatic();
    public IpAddress getIpAddress();
    public IpAddress getNetmask();
    public IpAddress getDnsServer();
    public IpAddress getGateway();
    public byte[] getIpAddressBytes();
    public byte[] getNetmaskBytes();
    public byte[] getDnsServerBytes();
    public byte[] getGatewayBytes();
    public boolean equalConfig(INetworkInterfaceAddresses other);
}

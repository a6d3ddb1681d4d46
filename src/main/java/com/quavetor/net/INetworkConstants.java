/*
 * Byte sizes of Ethernet framing and of the fixed 20-byte IP and 8-byte UDP headers, plus the
 * payload room left inside a 1500-byte Ethernet payload. Example: UDP_PACKET_DATA_SIZE is 1500 -
 * 20 - 8 = 1472 and IP_PACKET_DATA_SIZE is 1480.
 */
package com.quavetor.net;

public interface INetworkConstants 
{
    public static final int ETHERNET_PREAMBLE_SOF_LENGTH     =  8;
    public static final int ETHERNET_HEADER_LENGTH_NO_VLAN   = 14;
    /**
     * A VLAN tag adds 4 bytes to the 14-byte header, giving 18.
     */
    public static final int ETHERNET_HEADER_LENGTH_WITH_VLAN = 18;
    public static final int ETHERNET_CRC32_LENGTH            =  4;
    public static final int ETHERNET_INTERFRAME_GAP          = 12;

    public static final int IP_HEADER_LENGTH                 = 20;
    public static final int UDP_HEADER_LENGTH                =  8;
    
    public static final int ETHERNET_PACKET_DATA_SIZE        = 1500;
    public static final int IP_PACKET_DATA_SIZE              = (ETHERNET_PACKET_DATA_SIZE - IP_HEADER_LENGTH);
    public static final int UDP_PACKET_DATA_SIZE             = (ETHERNET_PACKET_DATA_SIZE - IP_HEADER_LENGTH - UDP_HEADER_LENGTH);
}

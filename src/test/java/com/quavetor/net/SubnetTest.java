/*
 * Checks Subnet as a value: hosts under one mask give equal subnets that hash and compare alike
 * and print as network/prefix. It also checks that contains looks only at the prefix bits and that
 * malformed text is rejected with ParseException.
 */
package com.quavetor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class SubnetTest
{
    @Test
    void hostsOnOneSubnetGiveEqualSubnets() throws Exception
    {
        Subnet a = new Subnet(IpAddress.parse("192.168.1.20"), IpAddress.parse("255.255.255.0"));
        Subnet b = new Subnet(IpAddress.parse("192.168.1.200"), 24);

        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(0, a.compareTo(b));
        assertEquals("192.168.1.0/24", a.toString());
        assertNotEquals(a, new Subnet(IpAddress.parse("192.168.2.20"), 24));
        assertNotEquals(a, new Subnet(IpAddress.parse("192.168.1.20"), 16));
        assertEquals(IpAddress.parse("192.168.1.0"), a.getNetworkAddress());
        // The broadcast address has every host bit set, so it is .255 under /24.
        assertEquals(IpAddress.parse("192.168.1.255"), a.getBroadcastAddress());
    }

    @Test
    void containsTestsThePrefixOnly() throws Exception
    {
        assertTrue(Subnets.MULTICAST.contains(IpAddress.parse("239.255.0.1")));
        assertFalse(Subnets.MULTICAST.contains(IpAddress.parse("240.0.0.1")));
        assertTrue(Subnets.LOCALHOST.contains(IpAddress.parse("127.1.2.3")));
        assertFalse(Subnets.THIS_NETWORK.contains(IpAddress.parse("1.0.0.0")));
        // A zero-length prefix contains every address.
        assertTrue(new Subnet("0.0.0.0/0").contains(IpAddress.parse("10.1.2.3")));
    }

    @Test
    void badTextIsRejected()
    {
        // Each text fails in its own way: the first has no prefix, the second a prefix above 32,
        // and the third only three octets.
        assertThrows(ParseException.class, () -> new Subnet("10.0.0.0"));
        assertThrows(ParseException.class, () -> new Subnet("10.0.0.0/33"));
        assertThrows(ParseException.class, () -> new Subnet("10.0.0/8"));
    }
}

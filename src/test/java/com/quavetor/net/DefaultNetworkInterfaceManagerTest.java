/*
 * Checks DefaultNetworkInterfaceManager against the real interfaces of the machine running it. It
 * needs more than one interface and a loopback named lo, which is the usual name on Linux hosts.
 */
package com.quavetor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DefaultNetworkInterfaceManagerTest
{
    @Test
    void machineInterfacesAreListedAndFoundByName()
    {
        DefaultNetworkInterfaceManager manager = new DefaultNetworkInterfaceManager(null);

        NetworkInterface[] interfaces = manager.getNetworkInterfaces();
        assertNotNull(interfaces);
        assertTrue(interfaces.length > 1);
        assertEquals("lo", manager.getLoopbackInterface().getName());
        // Looking up an interface by name gives the same instance that the list holds.
        assertSame(interfaces[0], manager.interfaceWithName(interfaces[0].getName()));
    }
}

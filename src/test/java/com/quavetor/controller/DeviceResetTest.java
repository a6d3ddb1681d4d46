/*
 * Tests settings a device keeps for its next start: a change leaves the current value alone, and a
 * reboot or factory reset applies it. It uses the shared run from SimulatedNetworkRun.get() and
 * its conmon controller, both kept in static fields. Two helpers read the first interface's reboot
 * addresses from conmon component 1 and the interop status from component 14.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Settings that a device takes at its next start, sent as the device window's Network Config
 * and Interop Config tabs send them through the program's conmon controller, and the reboot and factory reset of its reset pane.
 */
class DeviceResetTest {

    private static SimulatedNetworkRun sRun;
    private static IConmonController sConmon;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.get();
        sConmon = sRun.mLogic.getConmonController();
    }

    private static INetworkInterfaceAddresses addressesOnReboot(String device) {
        // Addresses the device will take at its next start, not the ones in use now.
        return ((IConmonModel.IInterfaces) sRun.conmon(device).componentAtIndex(1)).interfaceAtIndex(0).getAddressesReboot();
    }

    private static IConmonModel.IInteropStatus interop(String device) {
        return (IConmonModel.IInteropStatus) sRun.conmon(device).componentAtIndex(14);
    }

    @Test
    void aes67ModeChangeTakesEffectAtTheReboot() throws Exception {
        awaitTrue(() -> interop("Amp-Rack").isAes67Enabled());
        complete(() -> sConmon.setAES67Mode("Amp-Rack", false));
        try {
            awaitTrue(() -> !interop("Amp-Rack").isAes67EnabledOnReboot());
            assertTrue(onEdt(() -> interop("Amp-Rack").isAes67Enabled()));
            complete(() -> sConmon.reboot("Amp-Rack"));
            awaitTrue(() -> !interop("Amp-Rack").isAes67Enabled());
        } finally {
            // Runs even if a check fails, so that later tests on the shared run find Amp-Rack with
            // AES67 on again.
            complete(() -> sConmon.setAES67Mode("Amp-Rack", true));
            complete(() -> sConmon.reboot("Amp-Rack"));
        }
        // Waits for the restore's reboot to finish before the test ends.
        awaitTrue(() -> interop("Amp-Rack").isAes67Enabled());
    }

    @Test
    void staticAddressIsKeptForTheNextStartUntilAFactoryReset() throws Exception {
        IpAddress address = IpAddress.parse("192.168.10.20");
        INetworkInterfaceAddresses addresses = new DefaultNetworkInterfaceAddresses(true, address,
            IpAddress.parse("255.255.255.0"), IpAddress.parse("0.0.0.0"), IpAddress.parse("192.168.10.1"));
        // the Network Config tab sends each interface's addresses by its index
        complete(() -> sConmon.setInterfaceAddresses("Stage-Box", 0, addresses));
        awaitTrue(() -> addressesOnReboot("Stage-Box").isStatic()
            && address.equals(addressesOnReboot("Stage-Box").getIpAddress()));
        assertFalse(onEdt(() -> ((IConmonModel.IInterfaces) sRun.conmon("Stage-Box").componentAtIndex(1))
            .interfaceAtIndex(0).getAddresses().isStatic()));

        complete(() -> sConmon.factoryReset("Stage-Box"));
        // it comes back under its default name
        awaitTrue(() -> !addressesOnReboot("SB16-0a0b0c").isStatic());
    }
}

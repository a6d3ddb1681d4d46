/*
 * Sets the interface configuration through the CMM controller on the event thread, then polls the
 * model until its networks follow the new choice. The test first waits for the starting layout,
 * with sim0 serving network 0. It then puts sim0 second, and a finally block puts it back first.
 * The simulated run is shared, so later tests still find the layout they started with.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;

import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.dante.Networks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Choosing the interfaces, as the interface dialog does through the program's CMM controller: the
 * configuration is kept and discovery runs again on the networks it names.
 */
class InterfaceConfigTest {

    /**
     * Interface index the model is expected to report for sim0 in the network checks below.
     */
    private static final int SIM0 = 2;

    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.get();
    }

    /**
     * The order of the arguments is the order of interfaces in the new CmmConfig, so the first one
     * given serves network 0.
     */
    private static void choose(CmmInterface... interfaces) throws Exception {
        onEdt(() -> {
            sRun.mLogic.getCmmController().setInterfaces(new CmmConfig(interfaces));
            return null;
        });
    }

    /**
     * A null Networks means the model has not yet settled, so this returns false and the wait
     * keeps polling; requiring three devices again makes sure discovery has rerun on the new
     * interfaces.
     */
    private static boolean onNetworks(int primary, int secondary) {
        Networks networks = sRun.mModel.getNetworks();
        return networks != null && networks.interfaceIndexForNetwork(0) == primary
            && networks.interfaceIndexForNetwork(1) == secondary
            && sRun.mModel.getUnfilteredDevices().numDevices() == 3;
    }

    @Test
    void chosenInterfacesAreKeptAndDiscoveryRunsOnThem() throws Exception {
        CmmInterface sim0 = new CmmInterface("sim0", new byte[] {2, 0, 0, 0, 0, 1});
        CmmInterface none = new CmmInterface("", new byte[6]);
        // Precondition: the run starts with sim0 on network 0, so the swap below is a real change.
        awaitTrue(() -> onNetworks(SIM0, 0));
        choose(none, sim0);
        try {
            awaitTrue(() -> onNetworks(0, SIM0));
        } finally {
            // Restores sim0 as the only interface even when the wait above fails, and the last
            // wait checks that discovery came back to the first layout.
            choose(sim0);
        }
        awaitTrue(() -> onNetworks(SIM0, 0));
    }
}

/*
 * Waits for the shared simulated run to discover the devices of the network file and resolve
 * Console's subscription. It then reads channel names and subscription details on the event
 * thread.
 */
package com.quavetor.controller;

import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRxChannel;

import org.junit.jupiter.api.Test;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The devices of stubs/network.json, found and read by the program. */
class NetworkDiscoveryTest {

    @Test
    void devicesOfTheNetworkFileAppearWithTheirChannelsAndSubscription() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        // DYNAMIC status shows that the subscription has resolved, not merely that it is
        // configured.
        awaitTrue(() -> run.rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
        // Each model is checked for null first, because a device's audio model appears only after
        // discovery reaches it.
        awaitTrue(() -> run.audio("Amp-Rack") != null && run.audio("Amp-Rack").numRxChannels() == 4
                && run.audio("Stage-Box") != null && run.audio("Stage-Box").numTxChannels() == 4);
        // The model is read on the event thread, and the asserts run there too.
        onEdt(() -> {
            IRouterMediaModel stageBox = run.audio("Stage-Box");
            assertEquals("Mic 4", stageBox.txChannelWithId(4).getName());
            IRxChannel input = run.rxChannel("Console", "Input 1");
            assertEquals("Stage-Box", input.getSubscribedDevice());
            assertEquals("Mic 1", input.getSubscribedChannel());
            // Amp-Rack's channel has no subscription in the network file, so its status is NONE.
            assertEquals(SubscriptionStatus.NONE, run.rxStatus("Amp-Rack", "Amp 1"));
            return null;
        });
    }
}

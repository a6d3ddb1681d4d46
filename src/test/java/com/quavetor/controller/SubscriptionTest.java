/*
 * Changes subscriptions of the Console's receive channels through the running program's router
 * controller and waits for each receive status to follow. All three tests share one run that
 * SimulatedNetworkRun.subscribed() prepares. Each test undoes its change in a finally block, so
 * the shared run is left as it was found for the next test. The rename test relies on Console
 * Input 1 being subscribed to a Stage-Box channel at the start.
 */
package com.quavetor.controller;

import com.quavetor.router.DanteSubscription;
import com.quavetor.router.SubscriptionStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.quavetor.controller.SimulatedNetworkRun.AUDIO;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Subscriptions made through the program's router controller, as a click on the grid makes them. */
class SubscriptionTest {

    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        // One prepared run for the whole class; the tests must leave its subscriptions as they
        // found them.
        sRun = SimulatedNetworkRun.subscribed();
    }

    /**
     * A null transmit channel passes a null subscription, which clears the receive channel, as the
     * first test checks.
     */
    private static void subscribe(int rxChannel, String txChannel, String txDevice) throws Exception {
        complete(() -> sRun.router().subscribe("Console", AUDIO, rxChannel,
                txChannel != null ? new DanteSubscription(txChannel, txDevice) : null));
    }

    private static void renameDevice(String from, String to) throws Exception {
        onEdt(() -> {
            sRun.router().renameDevice(from, to);
            return null;
        });
        // Waiting until the old name is gone and the new name shows transmit channels means the
        // device has fully reappeared before the caller goes on.
        awaitTrue(() -> sRun.device(from) == null && sRun.audio(to) != null
                && sRun.audio(to).numTxChannels() > 0);
    }

    @Test
    void subscribingAndUnsubscribingChangeTheReceivingChannel() throws Exception {
        // The cast unboxes the status so that assertEquals compares two ints.
        assertEquals(SubscriptionStatus.NONE, (int) onEdt(() -> sRun.rxStatus("Console", "Input 2")));
        subscribe(2, "Mic 2", "Stage-Box");
        awaitTrue(() -> sRun.rxStatus("Console", "Input 2") == SubscriptionStatus.DYNAMIC);
        assertEquals("Mic 2", onEdt(() -> sRun.rxChannel("Console", "Input 2").getSubscribedChannel()));
        subscribe(2, null, null);
        awaitTrue(() -> sRun.rxStatus("Console", "Input 2") == SubscriptionStatus.NONE);
    }

    @Test
    void aSubscriptionToAChannelThatDoesNotExistIsUnresolved() throws Exception {
        try {
            // Stage-Box has no channel named Mic 9, so the subscription is kept but cannot be
            // resolved.
            subscribe(3, "Mic 9", "Stage-Box");
            awaitTrue(() -> sRun.rxStatus("Console", "Input 3") == SubscriptionStatus.UNRESOLVED);
        } finally {
            // Clearing Input 3 in finally keeps a failed wait from leaving an unresolved
            // subscription behind for later tests.
            subscribe(3, null, null);
        }
    }

    @Test
    void subscribersOfARenamedDeviceKeepTheOldNameUntilItComesBack() throws Exception {
        try {
            renameDevice("Stage-Box", "Stage-Left");
            awaitTrue(() -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.UNRESOLVED);
            // The subscription still names the old device, which is why renaming the device back
            // can resolve it again.
            assertEquals("Stage-Box", onEdt(() -> sRun.rxChannel("Console", "Input 1").getSubscribedDevice()));
        } finally {
            renameDevice("Stage-Left", "Stage-Box");
        }
        // This wait sits outside finally, so it also checks that the rename back restored the
        // original subscription.
        awaitTrue(() -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
    }
}

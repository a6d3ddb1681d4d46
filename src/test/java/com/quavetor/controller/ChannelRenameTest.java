/*
 * Both tests share one subscribed run and rename a channel away and back, restoring it in a
 * finally block so the shared network keeps its names. Each rename finds the channel's id on the
 * event dispatch thread, sends the request through the router controller, waits for it to
 * complete, then waits until the model shows the new name.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.AUDIO;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.router.SubscriptionStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Channels renamed through the program's router controller, as the name cells of the device
 * window's Receive and Transmit tabs rename them.
 */
class ChannelRenameTest {

    /**
     * Started once for the class and shared by both tests.
     */
    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.subscribed();
    }

    private static void renameRx(String from, String to) throws Exception {
        int id = onEdt(() -> sRun.rxChannel("Console", from).getId());
        complete(() -> sRun.router().renameRxChannel("Console", AUDIO, id, to));
        awaitTrue(() -> sRun.rxChannel("Console", to) != null);
    }

    private static void renameTx(String from, String to) throws Exception {
        int id = onEdt(() -> sRun.audio("Stage-Box").txChannelWithName(from).getId());
        complete(() -> sRun.router().renameTxChannel("Stage-Box", AUDIO, id, to));
        awaitTrue(() -> sRun.audio("Stage-Box").txChannelWithName(to) != null);
    }

    @Test
    void renamedRxChannelKeepsItsSubscription() throws Exception {
        renameRx("Input 1", "Vocal");
        try {
            // The subscription follows the receive channel under its new name, still to Mic 1.
            awaitTrue(() -> sRun.rxStatus("Console", "Vocal") == SubscriptionStatus.DYNAMIC);
            assertEquals("Mic 1", onEdt(() -> sRun.rxChannel("Console", "Vocal").getSubscribedChannel()));
        } finally {
            renameRx("Vocal", "Input 1");
        }
    }

    @Test
    void receiversOfARenamedTxChannelLoseItUntilTheNameComesBack() throws Exception {
        renameTx("Mic 1", "Kick");
        try {
            // Receivers subscribe by the transmit channel's name, so Input 1 becomes unresolved;
            // once the name is restored it resolves again.
            awaitTrue(() -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.UNRESOLVED);
        } finally {
            renameTx("Kick", "Mic 1");
        }
        awaitTrue(() -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
    }
}

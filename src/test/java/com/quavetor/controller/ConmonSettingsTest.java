/*
 * All tests share one simulated network run; a test that changes a device restores it in a finally
 * block and then waits for the baseline again, so the tests do not depend on their order. Each
 * change goes through the conmon controller and is awaited with complete. The helpers read the
 * result back from the device's conmon components or router model.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.IRouterModel;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Device settings sent through the program's conmon controller to the devices of the simulated
 * network, and shown back in the devices' models.
 */
class ConmonSettingsTest {

    private static SimulatedNetworkRun sRun;
    private static IConmonController sConmon;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.get();
        sConmon = sRun.mLogic.getConmonController();
    }

    private static long sampleRate(String device) throws Exception {
        // Component 3 holds the sample rate, read on the event dispatch thread.
        return onEdt(() -> ((IConmonModel.IUint32) sRun.conmon(device).componentAtIndex(3)).getCurrent());
    }

    private static int rxStatus(String device, String channel) {
        IRouterModel router = (IRouterModel) sRun.device(device).getModel(0);
        return router.getRxChannels().FindByName(channel).getSubscriptionStatus();
    }

    private static int clockPort(String device) {
        // The state of the clock component's first port; the tests call 6 leader and 9 follower.
        return ((IConmonModel.IClock) sRun.conmon(device).componentAtIndex(2)).portAtIndex(0).getState();
    }

    @Test
    void sampleRateChangeShowsBackAndChangesTheSubscribersStatus() throws Exception {
        // Console's "Input 1" receives "Mic 1" of Stage-Box, both at 48 kHz
        awaitTrue(() -> rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
        // Console stays at 48 kHz, so its subscription to the 96 kHz channel shows CHANNEL_FORMAT
        // until the rate is put back.
        complete(() -> sConmon.setSampleRate("Stage-Box", 96000));
        try {
            assertEquals(96000, sampleRate("Stage-Box"));
            awaitTrue(() -> rxStatus("Console", "Input 1") == SubscriptionStatus.CHANNEL_FORMAT);
        } finally {
            complete(() -> sConmon.setSampleRate("Stage-Box", 48000));
        }
        awaitTrue(() -> rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
    }

    @Test
    void rateTheDeviceDoesNotOfferIsRefused() throws Exception {
        // complete surfaces a refused request as an ExecutionException; the cause's message must
        // mention 13, and Amp-Rack keeps 96000.
        ExecutionException refused = assertThrows(ExecutionException.class,
            () -> complete(() -> sConmon.setSampleRate("Amp-Rack", 44100)));
        assertTrue(refused.getCause().getMessage().contains("13"), refused.getCause().getMessage());
        assertEquals(96000, sampleRate("Amp-Rack"));
    }

    @Test
    void preferredLeaderTakesTheClockLead() throws Exception {
        final int leader = 6;
        final int follower = 9;
        awaitTrue(() -> clockPort("Stage-Box") == leader && clockPort("Console") == follower);
        // Marking Console preferred should move the lead to it, leaving Stage-Box and Amp-Rack
        // following.
        complete(() -> sConmon.setClockPreferred("Console", true));
        try {
            assertTrue(onEdt(() -> ((IConmonModel.IClock) sRun.conmon("Console").componentAtIndex(2)).isPreferred()));
            awaitTrue(() -> clockPort("Console") == leader && clockPort("Stage-Box") == follower
                && clockPort("Amp-Rack") == follower);
        } finally {
            complete(() -> sConmon.setClockPreferred("Console", false));
        }
        // Clearing the preference hands the lead back to Stage-Box.
        awaitTrue(() -> clockPort("Stage-Box") == leader && clockPort("Console") == follower);
    }
}

package com.quavetor.standin;

import com.quavetor.router.DanteSubscription;
import com.quavetor.router.SubscriptionStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.quavetor.standin.RunningController.await;
import static com.quavetor.standin.RunningController.complete;
import static com.quavetor.standin.RunningController.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Subscriptions made through the program's router controller, as a click on the grid makes them. */
class SubscriptionTest {

    private static final int AUDIO = 3;

    private static RunningController sRun;

    @BeforeAll
    static void start() throws Exception {
        sRun = RunningController.get();
        await("the console is read", () -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
    }

    private static void subscribe(int rxChannel, String txChannel, String txDevice) throws Exception {
        complete(() -> sRun.router().subscribe("Console", AUDIO, rxChannel,
                txChannel != null ? new DanteSubscription(txChannel, txDevice) : null));
    }

    private static void renameDevice(String from, String to) throws Exception {
        onEdt(() -> {
            sRun.router().renameDevice(from, to);
            return null;
        });
        await(from + " is back as " + to, () -> sRun.device(from) == null && sRun.audio(to) != null
                && sRun.audio(to).numTxChannels() > 0);
    }

    @Test
    void subscribingAndUnsubscribingChangeTheReceivingChannel() throws Exception {
        assertEquals(SubscriptionStatus.NONE, (int) onEdt(() -> sRun.rxStatus("Console", "Input 2")));
        subscribe(2, "Mic 2", "Stage-Box");
        await("the channel receives", () -> sRun.rxStatus("Console", "Input 2") == SubscriptionStatus.DYNAMIC);
        assertEquals("Mic 2", onEdt(() -> sRun.rxChannel("Console", "Input 2").getSubscribedChannel()));
        subscribe(2, null, null);
        await("the channel is free", () -> sRun.rxStatus("Console", "Input 2") == SubscriptionStatus.NONE);
    }

    @Test
    void aSubscriptionToAChannelThatDoesNotExistIsUnresolved() throws Exception {
        try {
            subscribe(3, "Mic 9", "Stage-Box");
            await("the channel is unresolved", () -> sRun.rxStatus("Console", "Input 3") == SubscriptionStatus.UNRESOLVED);
        } finally {
            subscribe(3, null, null);
        }
    }

    @Test
    void subscribersOfARenamedDeviceKeepTheOldNameUntilItComesBack() throws Exception {
        try {
            renameDevice("Stage-Box", "Stage-Left");
            await("the subscriber is unresolved", () -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.UNRESOLVED);
            assertEquals("Stage-Box", onEdt(() -> sRun.rxChannel("Console", "Input 1").getSubscribedDevice()));
        } finally {
            renameDevice("Stage-Left", "Stage-Box");
        }
        await("the subscriber receives again", () -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
    }
}

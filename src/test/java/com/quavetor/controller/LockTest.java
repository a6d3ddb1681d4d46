/*
 * Locks and unlocks Stage-Box through the model's lock client. Each request yields a pair of
 * {status, lock state}, where status 0 means accepted. The start method waits until the device
 * reports lock support and reads its primary address once. The locking test unlocks with the right
 * PIN in a finally block, so the shared device is not left locked for the other tests.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.lockAnswer;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.net.IpAddress;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Locking and unlocking a device with its PIN through the program's lock client, as the lock
 * dialog does, and what a locked device allows.
 */
class LockTest {

    /**
     * Set once in start and shared by both tests, which all act on the same device.
     */
    private static SimulatedNetworkRun sRun;
    private static IMillauLockClient sClient;
    private static IDevice sDevice;
    private static IpAddress sAddress;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.get();
        sClient = sRun.mModel.getMillauLockClient();
        sDevice = sRun.device("Stage-Box");
        // Requests are sent only after the device reports the lock, so they are not refused merely
        // because it has not been discovered yet.
        awaitTrue(() -> DeviceUtils.hasMillauLock(sDevice));
        sAddress = onEdt(() -> DeviceUtils.getPrimaryIpAddress(sDevice));
    }

    /** Sends a lock request as the dialog does; returns the device's {status, lock state}. */
    private static int[] setLock(String pin, String confirmation, boolean lock) throws Exception {
        // lockAnswer sends the request and gives back the device's answer as the two-element
        // array.
        return lockAnswer(sClient, client -> client.setLock(sAddress, pin, confirmation, lock));
    }

    @Test
    void lockedDeviceRefusesChangesAndOnlyItsPinUnlocksIt() throws Exception {
        // Status 0 with state 1: the request was accepted and the device is now locked.
        assertArrayEquals(new int[] {0, 1}, setLock("1234", "1234", true));
        try {
            awaitTrue(() -> DeviceUtils.isLocked(sDevice));
            // While the device is locked, the sample rate change ends in failure, which complete
            // reports as an ExecutionException.
            assertThrows(ExecutionException.class,
                () -> complete(() -> sRun.mLogic.getConmonController().setSampleRate("Stage-Box", 44100)));

            // A different PIN is refused, and the lock state stays 1.
            assertArrayEquals(new int[] {IMillauLockClient.LOCK_RESP_ERR__INCORRECT_PIN, 1}, setLock("4321", "4321", false));
        } finally {
            // Unlocks with the right PIN even if a check above failed; state 0 confirms the device
            // is unlocked.
            assertArrayEquals(new int[] {0, 0}, setLock("1234", "1234", false));
        }
        awaitTrue(() -> !DeviceUtils.isLocked(sDevice));
    }

    @Test
    void lockNeedsTheSameFourDigitPinTwice() throws Exception {
        // Neither request changes anything: the state stays 0, both when the PINs differ and when
        // the PIN has only three digits.
        assertArrayEquals(new int[] {IMillauLockClient.LOCK_RESP_ERR__MISMATCHED_PIN, 0}, setLock("1234", "1243", true));
        assertArrayEquals(new int[] {IMillauLockClient.LOCK_RESP_ERR__INVALID_PIN_LENGTH, 0}, setLock("123", "123", true));
    }
}

package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.IMillauLockMessageListener;
import com.quavetor.net.IpAddress;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Clearing the domain configuration of an enrolled device that offers it, as the clear
 * configuration dialog does: the device answers that it is no longer enrolled.
 */
class DomainClearConfigTest {

    @Test
    void clearedDeviceIsNoLongerEnrolled() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        IDevice device = run.device("Amp-Rack");
        awaitTrue(() -> DeviceUtils.canDomainReset(device) && DeviceUtils.isEnrolled(device));
        // the dialog sends the request only when the device's lock status allows a reset
        assertEquals(IConmonModel.ILockStatus.CONMON_QUAVETOR_LOCK_RESET_STATE_CAN_RESET, onEdt(
            () -> ((IConmonModel.ILockStatus) ((IConmonModel) device.getModel(1)).componentAtIndex(18)).canResetStatus()));

        IMillauLockClient client = run.mModel.getMillauLockClient();
        CompletableFuture<int[]> answer = new CompletableFuture<>();
        onEdt(() -> {
            client.setMessageListener(new IMillauLockMessageListener() {
                @Override
                public void messageReceived(IpAddress address, int status, int lockState) {
                    answer.complete(new int[] {status, lockState});
                }

                @Override
                public void onError(int error, String message) {
                    answer.completeExceptionally(new AssertionError(message));
                }
            });
            client.clearDomain(DeviceUtils.getPrimaryIpAddress(device));
            return null;
        });
        try {
            // status 0, lock state without the enrolled bit (2)
            assertArrayEquals(new int[] {0, 0}, answer.get(10, TimeUnit.SECONDS));
            awaitTrue(() -> !DeviceUtils.isEnrolled(device));
        } finally {
            // the device's factory state, as the network file gives it
            complete(() -> run.mLogic.getConmonController().factoryReset("Amp-Rack"));
            awaitTrue(() -> DeviceUtils.isEnrolled(device));
        }
    }
}

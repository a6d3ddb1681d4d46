package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.lockAnswer;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;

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
            () -> ((IConmonModel.ILockStatus) run.conmon("Amp-Rack").componentAtIndex(18)).canResetStatus()));

        IMillauLockClient client = run.mModel.getMillauLockClient();
        try {
            // status 0, lock state without the enrolled bit (2)
            assertArrayEquals(new int[] {0, 0},
                lockAnswer(client, c -> c.clearDomain(DeviceUtils.getPrimaryIpAddress(device))));
            awaitTrue(() -> !DeviceUtils.isEnrolled(device));
        } finally {
            // the device's factory state, as the network file gives it
            complete(() -> run.mLogic.getConmonController().factoryReset("Amp-Rack"));
            awaitTrue(() -> DeviceUtils.isEnrolled(run.device("PA4-101112")));
        }
    }
}

package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.gui.conmon.ClockingParamsPane;
import com.quavetor.gui.conmon.ClockingSupport;
import com.quavetor.gui.conmon.ClockingSupport.ClockingParams;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/**
 * The device window's Clock Config tab on an AES67 device whose entry lets it set PTPv2
 * priorities and priority mappings: the mode chosen, as the mode combo applies it, and a
 * priority, as the tab's Apply sends it, come back from the device. The tab's copy controls
 * follow the device shown.
 */
class ClockConfigTest {

    /** The run, with Amp-Rack as above and Console also able to take ST2110 mode while ad hoc. */
    private static SimulatedNetworkRun run() throws Exception {
        SimulatedNetworkRun.useNetwork(text -> text.replace("\"aes67\": true,",
            "\"aes67\": true, \"clockExtCapabilities\": \"0x2F6\", \"clockExtWriteFlags\": \"0x2F6\",")
            .replace("\"rxFlowErrorFields\": \"0x12\",", "\"rxFlowErrorFields\": \"0x12\", \"capabilities1\": \"0xC00000\","
                + " \"clockExtCapabilities\": \"0x2F6\", \"clockExtWriteFlags\": \"0x2F6\","));
        return SimulatedNetworkRun.get();
    }

    @Test
    void manualModeAndPriorityAreSetAndReadBack() throws Exception {
        SimulatedNetworkRun run = run();
        awaitTrue(() -> DeviceUtils.isAes67ModeEnabled(run.device("Amp-Rack")));
        // the mode combo offers Manual as well as Auto
        assertTrue(SimulatedNetworkRun.onEdt(() -> DeviceUtils.canSetPriorityMappings(run.device("Amp-Rack"))));
        assertFalse(SimulatedNetworkRun.onEdt(() -> DeviceUtils.isManualClockMode(run.device("Amp-Rack"))));

        complete(() -> ClockingSupport.applyAes67ManualParameters(run.mLogic.getConmonController(), run.router(),
            "Amp-Rack", DeviceUtils.getClock(run.device("Amp-Rack"))));
        awaitTrue(() -> DeviceUtils.isManualClockMode(run.device("Amp-Rack"))
            && DeviceUtils.getPtpV2Priority1(run.device("Amp-Rack")) == 253);

        complete(() -> ClockingSupport.configureClocking(run.mLogic.getConmonController(), "Amp-Rack",
            new ClockingParams(null, null, null, null, null, null, null, null, null, null, null, 100, null, null, null, null)));
        awaitTrue(() -> DeviceUtils.getPtpV2Priority2(run.device("Amp-Rack")) == 100);
    }

    @Test
    void selectAllShowsWithTheCopyBoxesOnMovingFromAnAes67ToAnSt2110Device() throws Exception {
        SimulatedNetworkRun run = run();
        complete(() -> run.mLogic.getConmonController().configureInterop("Console", null, 2, null));
        awaitTrue(() -> DeviceUtils.isSt2110ModeEnabled(run.device("Console")));
        ClockingParamsPane pane = onEdt(() -> new ClockingParamsPane(run.mApplication, run.mLogic.getConmonController()));
        onEdt(() -> {
            pane.setDevice(run.device("Amp-Rack"));
            pane.setDevice(run.device("Console"));
            return null;
        });
        JButton copy = field(pane, "mCopyButton");
        JCheckBox selectAll = field(pane, "mSelectAllCheckbox");
        assertTrue(onEdt(copy::isVisible));
        assertTrue(onEdt(selectAll::isVisible));
    }
}

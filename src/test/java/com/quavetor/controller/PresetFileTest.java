/*
 * Takes a VirtualDevices snapshot of the unfiltered devices on the event thread, makes a preset
 * from it and saves it as XML in a fresh temporary directory. The tests read that file back for
 * its format, version and subscriptions. One test applies an edited copy with DefaultPresetApplier
 * and polls until it finishes. Others check that the snapshot keeps a clock setting and that an
 * empty preset lists no devices. Changes made to the shared run are undone in finally blocks.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.VirtualDevices;
import com.quavetor.gui.conmon.ClockingSupport;
import com.quavetor.gui.conmon.ClockingSupport.ClockingParams;
import com.quavetor.gui.presets.NetworkPresetListModel;
import com.quavetor.presets.DefaultPresetApplier;
import com.quavetor.presets.IPresetConstants;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.NetworkPresetMapping;
import com.quavetor.presets.PresetUtils;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.IRouterModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving the simulated network as a preset file and loading it back onto the network, as the main
 * window's Save and Load preset actions join the preset classes.
 */
class PresetFileTest {

    /**
     * JUnit gives each test its own directory, so both tests can write show.xml.
     */
    @TempDir
    Path mDir;

    /**
     * Uses model 0 of the device as the router model; the result is null when the channel has no
     * subscription, which the cleanup wait relies on.
     */
    private static ISubscription subscription(SimulatedNetworkRun run, String device, String channel) {
        IRouterModel router = (IRouterModel) run.device(device).getModel(0);
        return router.getRxChannels().FindByName(channel).getSubscription();
    }

    /** Writes a preset of every device and every element they offer, as the save action does. */
    private static NetworkPreset save(SimulatedNetworkRun run, Path file) throws Exception {
        // getPresetElements sets a bit for each element the snapshot's devices offer, so the
        // preset holds everything that can be saved.
        return onEdt(() -> {
            VirtualDevices snapshot = new VirtualDevices();
            snapshot.copy(run.mModel.getUnfilteredDevices(), run.mApplication.getIssues());
            BitSet elements = new BitSet();
            PresetUtils.getPresetElements(snapshot, elements);
            NetworkPreset preset = PresetUtils.createPreset(snapshot.getDeviceArray(), "show",
                    "Dante Controller preset", elements);
            PresetUtils.savePreset(preset, new FileOutputStream(file.toFile()));
            return preset;
        });
    }

    @Test
    void savedPresetIsTheCurrentVersionAndHoldsTheSubscriptions() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        Path file = mDir.resolve("show.xml");
        save(run, file);

        String xml = Files.readString(file);
        assertTrue(xml.contains("<preset "), xml);
        // Device elements must be indented by four spaces under the root.
        assertTrue(xml.contains("\n    <device>"), "indented by four");
        // The version read back from the file must be the current one.
        assertEquals(IPresetConstants.PRESET_VERSION_CURR, PresetUtils.getPresetVersion(file.toFile()));

        NetworkPreset loaded = PresetUtils.loadPreset(new FileInputStream(file.toFile()));
        // Console's first rx channel must keep its subscription to Stage-Box in the loaded preset.
        assertEquals("Stage-Box", loaded.getDevices().stream()
                .filter(d -> d.getName().equals("Console")).findFirst().orElseThrow()
                .getRxChannels().get(0).getSubscribedDevice());
    }

    @Test
    void loadedPresetIsAppliedToTheNetwork() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        Path file = mDir.resolve("show.xml");
        save(run, file);
        // The preset as edited elsewhere: Amp-Rack's "Amp 4" receives Console's "Aux 1".
        Files.writeString(file, Files.readString(file).replace("<name>Amp 4</name>",
                "<name>Amp 4</name><subscribed_channel>Aux 1</subscribed_channel>"
                + "<subscribed_device>Console</subscribed_device>"));

        // Loads the copy edited above, which adds the subscription to Amp-Rack's Amp 4 entry.
        NetworkPreset preset = PresetUtils.loadPreset(new FileInputStream(file.toFile()));
        DefaultPresetApplier applier = onEdt(() -> {
            VirtualDevices snapshot = new VirtualDevices();
            snapshot.copy(run.mModel.getUnfilteredDevices(), run.mApplication.getIssues());
            // The mapping pairs the preset's devices with the snapshot's, and the application's
            // preset mapper fills it in.
            NetworkPresetMapping mapping = new NetworkPresetMapping(preset, snapshot);
            run.mApplication.getPresetMapper().mapDevices(snapshot, mapping);
            // The subscriptions alone, as chosen in the apply dialog.
            BitSet elements = new BitSet();
            // Only the rx subscription bit is set, so the applier changes nothing else on the
            // network.
            elements.set(IPresetConstants.PRESET_ELEMENT_TYPE_RXCHANNEL_SUBSCRIPTIONS);
            DefaultPresetApplier presetApplier = new DefaultPresetApplier(
                    run.mApplication.getDebugLog(), run.mModel.getUnfilteredDevices(),
                    run.mLogic.getRouterController(), run.mLogic.getConmonController(),
                    run.mModel.getLatencyScheme(), run.mApplication.getSchedulableTimers());
            // applyPreset starts the work, and the loop below polls isApplyingPreset until the
            // work ends.
            presetApplier.applyPreset(mapping, elements);
            return presetApplier;
        });
        try {
            // Each step of the applier settles for some seconds before the next.
            long end = System.currentTimeMillis() + 30000;
            // Polls every 200 ms for up to 30 s; on timeout, the message names the state the
            // applier was in.
            while (onEdt(applier::isApplyingPreset)) {
                assertTrue(System.currentTimeMillis() < end, applier.getStateName(applier.getState()));
                Thread.sleep(200);
            }
            assertFalse(applier.isErrorState(), String.valueOf(applier.getErrorException()));
            awaitTrue(() -> new DanteSubscription("Aux 1", "Console").equals(subscription(run, "Amp-Rack", "Amp 4")));
        } finally {
            // Removes Amp 4's subscription, channel id 4, even if the apply failed, and waits
            // until the model shows it gone.
            complete(() -> run.mLogic.getRouterController().subscribe("Amp-Rack",
                    ((IRouterModel) run.device("Amp-Rack").getModel(0)).getRxChannels().FindByName("Amp 4").getMediaType(),
                    4, null));
            awaitTrue(() -> subscription(run, "Amp-Rack", "Amp 4") == null);
        }
    }

    /**
     * Sets only the sixth of the sixteen parameters, the unicast delay request flag; every other
     * parameter is null.
     */
    private static ClockingParams unicastDelayRequests(boolean on) {
        return new ClockingParams(null, null, null, null, null, on, null, null, null, null, null, null, null, null,
            null, null);
    }

    @Test
    void snapshotForThePresetKeepsTheClocksUnicastDelayRequests() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        // Turns the flag on and waits for the device to report it; only then must a snapshot copy
        // show it too.
        complete(() -> ClockingSupport.configureClocking(run.mLogic.getConmonController(), "Stage-Box",
            unicastDelayRequests(true)));
        try {
            awaitTrue(() -> DeviceUtils.getClock(run.device("Stage-Box")).isUnicastDelayRequests());
            assertTrue(onEdt(() -> {
                VirtualDevices snapshot = new VirtualDevices();
                snapshot.copy(run.mModel.getUnfilteredDevices(), run.mApplication.getIssues());
                return DeviceUtils.getClock(snapshot.deviceWithName("Stage-Box")).isUnicastDelayRequests();
            }));
        } finally {
            // Turns the flag off again for the other tests, even when a check above failed.
            complete(() -> ClockingSupport.configureClocking(run.mLogic.getConmonController(), "Stage-Box",
                unicastDelayRequests(false)));
            awaitTrue(() -> !DeviceUtils.getClock(run.device("Stage-Box")).isUnicastDelayRequests());
        }
    }

    @Test
    void presetWithoutDevicesIsListedAsEmpty() throws Exception {
        assertEquals(0, (int) onEdt(() -> {
            NetworkPresetListModel model = new NetworkPresetListModel();
            JList<?> list = new JList<>(model);
            // The preset is set after the JList is built, so the size is read through the list's
            // view of the model.
            model.setNetworkPreset(new NetworkPreset());
            return list.getModel().getSize();
        }));
    }
}

/*
 * Tests how a simulated device's kept configuration changes when commands go through the conmon
 * controller, the router and a few panes of the device window. The @BeforeAll step edits the
 * network text so that extra devices, each on its own loopback address, carry the keys one
 * scenario needs (switch VLANs, clear-config modes, clock subdomains, no rx channels). It then
 * starts one subscribed run whose state and conmon controller every test shares, so changes one
 * test makes stay for the others. Tests send a command, either through complete(...) or on the
 * event thread via onEdt, then poll with awaitTrue until the model shows its effect.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.AUDIO;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.setField;
import static com.quavetor.controller.SimulatedNetworkRun.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.conmon.SwitchConfigPane;
import com.quavetor.gui.router.UnicastLatencyPane;
import com.quavetor.router.LatencyOption;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.AbstractRouterModel;
import com.quavetor.router.model.IProperty;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.jni.PropertyData;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration a device keeps, changed as the device window's Reset, Network Config and
 * Status tabs, the Clocking tab and the debug adverts tab change it through the program's
 * controllers, on a network file with devices of their own for each.
 */
class DeviceConfigurationTest {

    /**
     * Set once by start() and read by every test; devices renamed, reset or rebooted here stay
     * that way for later tests.
     */
    private static SimulatedNetworkRun sRun;
    private static IConmonController sConmon;

    /** A device entry on its own loopback address n. */
    private static String device(int n, String name, String keys) {
        return String.format("{\"name\": \"%s\", \"defaultName\": \"D%d-0000%02x\", \"ip\": \"127.0.1.%d\","
            + " \"mac\": \"02:00:00:00:01:%02x\", \"deviceId\": \"020000fffe0001%02x\", \"model\": \"D%d\","
            + " \"sampleRate\": 48000, \"encoding\": 24, \"latencyUs\": 1000, \"tx\": [\"Out\"], \"rx\": [\"In\"]%s},",
            name, n, n, n, n, n, n, keys);
    }

    @BeforeAll
    static void start() throws Exception {
        // The first replace only matches an entry whose latencyUs of 1000 is followed by a new
        // line and a tx list starting with "Mic 1", and gives that device a txErrors count of 5.
        // The second replace puts the new entries straight after the opening bracket of the
        // devices array. The edit is set up before the run is obtained.
        SimulatedNetworkRun.useNetwork(text -> text
            .replace("\"latencyUs\": 1000,\n      \"tx\": [\"Mic 1\"", "\"latencyUs\": 1000, \"txErrors\": 5,\n      \"tx\": [\"Mic 1\"")
            .replace("\"devices\": [", "\"devices\": ["
                + device(4, "Patch-Bay", ", \"switchRedundancy\": false, \"switchVlans\": [{\"name\": \"Dante\","
                    + " \"portMasks\": [15]}, {\"name\": \"Split\", \"portMasks\": [3, 12]}]")
                + device(9, "Vlan-Box", ", \"switchVlans\": [{\"name\": \"Dante\", \"portMasks\": [15]},"
                    + " {\"name\": \"Split\", \"portMasks\": [3, 12]}, {\"name\": \"Uplink\", \"portMasks\": [7, 8]}]")
                + device(5, "Wall-Panel", ", \"clearConfigModes\": 3")
                + device(6, "Mixer-2", ", \"clearConfigModes\": 1, \"clearConfigWithoutReboot\": true")
                + device(7, "Clock-Box", ", \"subdomain\": \"_ALT2\"")
                + device(8, "Studio-Box", ", \"subdomain\": \"Studio-B\"")
                + device(10, "Mic-Pack", "").replace("\"rx\": [\"In\"]", "\"rx\": []")));
        sRun = SimulatedNetworkRun.subscribed();
        sConmon = sRun.mLogic.getConmonController();
    }

    private static IConmonModel.IInterfaces interfaces(String device) {
        // Component 1 of the device's conmon model is taken to be its interfaces; the cast fails
        // if another component is there.
        return (IConmonModel.IInterfaces) sRun.conmon(device).componentAtIndex(1);
    }

    private static IConmonModel.ISwitchVlan vlan(String device) {
        // Component 9 is the switch VLAN component. The result can be null until the device's
        // component is read, which is why the Vlan-Box test checks for null first.
        return (IConmonModel.ISwitchVlan) sRun.conmon(device).componentAtIndex(9);
    }

    @Test
    void factoryResetReturnsTheFileState() throws Exception {
        // The channel id is read on the event thread, then used to rename the channel through the
        // router.
        int input2 = onEdt(() -> sRun.rxChannel("Console", "Input 2").getId());
        complete(() -> sRun.router().renameRxChannel("Console", AUDIO, input2, "Vocal"));
        complete(() -> sConmon.setEncoding("Console", 32));
        // Both changes must be visible before the reset; otherwise the later checks could pass
        // without the reset doing anything.
        awaitTrue(() -> sRun.rxChannel("Console", "Vocal") != null);
        awaitTrue(() -> sRun.rxStatus("Console", "Input 1") == SubscriptionStatus.CHANNEL_FORMAT);

        complete(() -> sConmon.factoryReset("Console"));
        // it comes back under its default name, with the file's labels, subscription and encoding
        awaitTrue(() -> sRun.rxChannel("MX32-0d0e0f", "Input 2") != null);
        awaitTrue(() -> sRun.rxStatus("MX32-0d0e0f", "Input 1") == SubscriptionStatus.DYNAMIC);
        // The old name must be gone, not just the default name present.
        assertNull(onEdt(() -> sRun.device("Console")));
    }

    @Test
    void clearConfigIsOfferedAndDoneWithTheModesTheDeviceGives() throws Exception {
        // Mixer-2's entry declares clearConfigModes 1, and component 12 must report that same
        // value before the clear is sent with mode 1.
        awaitTrue(() -> sRun.conmon("Mixer-2").getVersions().canClearConfig()
            && ((IConmonModel.IClearConfig) sRun.conmon("Mixer-2").componentAtIndex(12)).getSupportedModes() == 1);
        complete(() -> sConmon.clearConfig("Mixer-2", 1, false));
        // No reboot is sent, so the device must come back under its default name on the clear
        // alone.
        awaitTrue(() -> sRun.device("D6-000006") != null);
    }

    @Test
    void clearingADeviceThatMustRebootSuggestsTheReboot() throws Exception {
        // Wall-Panel declares clearConfigModes 3; the clear below uses mode 2.
        awaitTrue(() -> ((IConmonModel.IClearConfig) sRun.conmon("Wall-Panel").componentAtIndex(12))
            .getSupportedModes() == 3);
        // the controller's application, as DanteController.createController sets it
        setField(field(sRun.mApplication, "mController"), "mApplication", sRun.mApplication);
        complete(() -> sConmon.clearConfig("Wall-Panel", 2, false));
        awaitTrue(() -> showing(JDialog.class, d -> "Reboot required".equals(d.getTitle())) != null);
        onEdt(() -> {
            // Disposed so that the later lookups with showing(JDialog.class, d -> true), which
            // take any showing dialog, do not find this one.
            showing(JDialog.class, d -> "Reboot required".equals(d.getTitle())).dispose();
            return null;
        });
        // the clear is carried out at the next start
        assertTrue(onEdt(() -> sRun.device("Wall-Panel") != null));
        // Only the reboot makes the pending clear take effect, after which the device appears
        // under its default name.
        complete(() -> sConmon.reboot("Wall-Panel"));
        awaitTrue(() -> sRun.device("D5-000005") != null);
    }

    @Test
    void switchRedundancyAndVlanTakeEffectAtTheReboot() throws Exception {
        // Patch-Bay starts on VLAN id 1 with switch redundancy off, as its entry sets.
        awaitTrue(() -> vlan("Patch-Bay").getCurrentId() == 1 && !interfaces("Patch-Bay").isSwitchRedundancy());
        complete(() -> sConmon.setSwitchRedundancy("Patch-Bay", true));
        complete(() -> sConmon.setSwitchVlan("Patch-Bay", 2));
        // Both commands only change the values kept for the next start.
        awaitTrue(() -> interfaces("Patch-Bay").isSwitchRedundancyReboot() && vlan("Patch-Bay").getRebootId() == 2);
        // The current redundancy must stay off until the reboot.
        assertFalse(onEdt(() -> interfaces("Patch-Bay").isSwitchRedundancy()));

        complete(() -> sConmon.reboot("Patch-Bay"));
        awaitTrue(() -> interfaces("Patch-Bay").isSwitchRedundancy() && vlan("Patch-Bay").getCurrentId() == 2);
    }

    @Test
    void declinedVlanChoiceShowsThePendingVlanAgain() throws Exception {
        // Vlan-Box lists three VLANs; id 1 is the first (Dante) and id 2 the second (Split).
        awaitTrue(() -> vlan("Vlan-Box") != null && vlan("Vlan-Box").getCurrentId() == 1);
        complete(() -> sConmon.setSwitchVlan("Vlan-Box", 2));
        awaitTrue(() -> vlan("Vlan-Box").getRebootId() == 2);
        // the Network Config tab's switch pane shows the VLAN of the next start; Uplink is picked, then No
        SwitchConfigPane pane = onEdt(() -> {
            // The pane is built and given the device on the event thread, as Swing components
            // need.
            SwitchConfigPane p = new SwitchConfigPane(sConmon, sRun.mApplication, sRun.mModel.getDomainHandler());
            p.localise(sRun.mApplication.getControllerConfig().getStringsBundle());
            p.setDevice(sRun.device("Vlan-Box"));
            return p;
        });
        // The combo is a private field, read by reflection.
        JComboBox<?> combo = field(pane, "mAvailableValues");
        // The combo shows the name of the VLAN for the next start, id 2, which is "Split", not the
        // current id 1.
        assertEquals("Split", onEdt(combo::getSelectedItem));
        // Queued rather than run through onEdt: choosing a value opens a confirmation dialog, and
        // the test must go on to find and answer it.
        EventQueue.invokeLater(() -> combo.setSelectedItem("Uplink"));
        awaitTrue(() -> showing(JDialog.class, d -> find(d, JButton.class, b -> "No".equals(b.getText())) != null) != null);
        onEdt(() -> {
            // Takes whichever dialog is showing, which relies on earlier tests having disposed
            // theirs.
            find(showing(JDialog.class, d -> true), JButton.class, b -> "No".equals(b.getText())).doClick();
            return null;
        });
        // the pane shows again the VLAN the device keeps for its next start
        assertEquals("Split", onEdt(combo::getSelectedItem));
        // The int cast unboxes the reading so assertEquals compares numbers, not an Integer with a
        // boxed value of another type.
        assertEquals(2, (int) onEdt(() -> vlan("Vlan-Box").getRebootId()));
    }

    @Test
    void clockDomainOfAPtpV1MulticastDeviceIsReset() throws Exception {
        // Clock-Box must use PTP v1 multicast and be on its file subdomain "_ALT2" before the
        // change is sent.
        awaitTrue(() -> DeviceUtils.isPtpV1MulticastEnabled(sRun.device("Clock-Box"))
            && "_ALT2".equals(DeviceUtils.getClockSubdomain(sRun.device("Clock-Box"))));
        complete(() -> sConmon.setClockSubdomainName("Clock-Box", "_DFLT"));
        awaitTrue(() -> "_DFLT".equals(DeviceUtils.getClockSubdomain(sRun.device("Clock-Box"))));
    }

    @Test
    void deviceOfAnotherSubdomainIsShownOnlyWithShowHidden() throws Exception {
        // Studio-Box's entry sets a subdomain other than the default.
        awaitTrue(() -> "Studio-B".equals(DeviceUtils.getClockSubdomain(sRun.device("Studio-Box"))));
        ControllerModel model = onEdt(() -> {
            // The argument is parsed before the controller model is taken, in the same
            // event-thread task.
            sRun.mApplication.getControllerConfig().parseArgs(new String[] {"-showHidden=true"});
            return sRun.controllerModel();
        });
        assertNotNull(onEdt(() -> model.getFilteredDevices().deviceWithName("Studio-Box")));
        // as the View menu hides them again
        onEdt(() -> {
            // Hiding legacy-associated devices again must drop Studio-Box while Stage-Box stays
            // listed.
            model.setLegacyAssociatedDevicesShown(false);
            return null;
        });
        assertNull(onEdt(() -> model.getFilteredDevices().deviceWithName("Studio-Box")));
        assertNotNull(onEdt(() -> model.getFilteredDevices().deviceWithName("Stage-Box")));
    }

    @Test
    void rediscoverAndReresolveAnnounceTheDevicesAgain() throws Exception {
        // Discoverer at index 1 of the model's list.
        IDeviceDiscoverer conmon = sRun.mModel.getDeviceDiscoverers()[1];
        IAdvertisement before = onEdt(() -> advert(conmon, "Stage-Box"));
        onEdt(() -> {
            conmon.reresolveDevice("Stage-Box");
            return null;
        });
        // Compared by identity: a re-resolve must replace the advertisement object, not just
        // update it.
        awaitTrue(() -> advert(conmon, "Stage-Box") != before);
        IAdvertisement resolved = onEdt(() -> advert(conmon, "Stage-Box"));
        onEdt(() -> {
            conmon.rediscover();
            return null;
        });
        // The non-null check matters: while rediscovery runs the advert may be missing, and null
        // alone would already differ from the old advert.
        awaitTrue(() -> advert(conmon, "Stage-Box") != null && advert(conmon, "Stage-Box") != resolved);
    }

    private static IAdvertisement advert(IDeviceDiscoverer discoverer, String name) {
        // Linear scan by service name; the first match wins, and null means no advert of that
        // name.
        for (int i = 0; i < discoverer.numAdvertisements(); i++) {
            if (name.equals(discoverer.advertisementAtIndex(i).getServiceName())) {
                return discoverer.advertisementAtIndex(i);
            }
        }
        return null;
    }

    @Test
    void resetErrorCountsShowAtTheNextReading() throws Exception {
        // An atomic counter, because the observer lambda cannot change a local int; it counts
        // updates of component 4, the interface statistics.
        AtomicInteger readings = new AtomicInteger();
        onEdt(() -> sRun.conmon("Stage-Box").addObserver((o, update) -> {
            if (((IFeatureModel.IUpdate) update).getComponent() == 4) {
                readings.incrementAndGet();
            }
        }));
        // the device reports its errors from its second reading on
        for (int n = 1; n <= 2; n++) {
            read("Stage-Box");
            // An effectively final copy of n for the lambda; the loop waits for reading n before
            // it asks for the next, so the second reading is sure to have arrived.
            int reading = n;
            awaitTrue(() -> readings.get() >= reading);
        }
        // The 5 is the txErrors count that start() adds to the network text.
        assertEquals(5, onEdt(() -> stats("Stage-Box").getTxErrorsSinceReset()));

        // the Status tab's reset button; the tab shows what the next reading reports
        onEdt(() -> {
            // Resetting only marks the count; the value shown comes from the next reading, hence
            // the third read below.
            stats("Stage-Box").resetTxErrors();
            return null;
        });
        read("Stage-Box");
        awaitTrue(() -> readings.get() >= 3);
        assertEquals(0, onEdt(() -> stats("Stage-Box").getTxErrorsSinceReset()));
    }

    @Test
    void latencyPickedForATransmitOnlyDeviceWithoutRxLatencyIsAskedAndSet() throws Exception {
        // Mic-Pack has no rx channels, which makes it transmit-only.
        awaitTrue(() -> DeviceUtils.isTransmitOnly(sRun.device("Mic-Pack")));
        // the device reports its minimum tx latency but no default rx latency
        onEdt(() -> {
            AbstractRouterModel model = (AbstractRouterModel) sRun.device("Mic-Pack").getModel(0);
            List<PropertyData> report = new ArrayList<>();
            for (IProperty property : model.getProperties()) {
                // The first property is always sent as not set; each later one counts as set only
                // when it has a value. For values [a, null, c] the flags are false, false, true.
                report.add(new PropertyData(!report.isEmpty() && property.getValue() != null, property.getValue()));
            }
            model.updateProperties(report);
            return null;
        });
        // the Config tab's latency pane
        UnicastLatencyPane pane = onEdt(() -> {
            // The latency pane is built from the controller model's latency scheme and the run's
            // router, as the Config tab would build it.
            UnicastLatencyPane p = new UnicastLatencyPane(sRun.controllerModel().getLatencyScheme(), sRun.mApplication,
                    sRun.router(), sRun.mModel.getDomainHandler());
            p.localise(sRun.mApplication.getControllerConfig().getStringsBundle());
            p.setDevice(sRun.device("Mic-Pack"));
            return p;
        });
        JComboBox<?> combo = field(pane, "mAvailableValues");
        assertTrue(onEdt(combo::isEnabled));
        // Picks an item other than the selected one so the selection is a change: selected 0 gives
        // item 1, selected 2 gives item 0, and no selection (-1) gives item 0.
        LatencyOption picked = (LatencyOption) onEdt(() -> combo.getItemAt(combo.getSelectedIndex() == 0 ? 1 : 0));
        // Queued for the same reason as the VLAN choice: the question dialog must be answered by
        // the test.
        EventQueue.invokeLater(() -> combo.setSelectedItem(picked));
        awaitTrue(() -> showing(JDialog.class, d -> find(d, JButton.class, b -> "Yes".equals(b.getText())) != null) != null);
        onEdt(() -> {
            find(showing(JDialog.class, d -> true), JButton.class, b -> "Yes".equals(b.getText())).doClick();
            return null;
        });
        // The default rx latency the device now holds must equal the latency of the option
        // clicked.
        awaitTrue(() -> ((IRouterModel) sRun.device("Mic-Pack").getModel(0)).getDefaultRxLatency() == picked.getLatencyUs());
    }

    private static IConmonModel.IInterfacesStats.IInterfaceStats stats(String device) {
        // The first interface's statistics in component 4, the same component that read() asks for
        // and that the observer counts.
        return ((IConmonModel.IInterfacesStats) sRun.conmon(device).componentAtIndex(4)).interfaceStatsAtIndex(0);
    }

    /** Asks for another reading, as the device window's polls do. */
    private static void read(String device) throws Exception {
        onEdt(() -> {
            // Component index 4 matches the index that the observer in the error-reset test
            // counts.
            sConmon.refreshConmonComponent(device, 4);
            return null;
        });
    }
}

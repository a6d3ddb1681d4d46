/*
 * Builds the device windows as the program would, but outside DanteController: it fills the
 * controller's private fields by reflection, makes a ControllerFrame and a DeviceFrames on the
 * event thread, then stores both back in the controller. The network text is edited first so each
 * device has rx flow latency statistics and Console reports rx errors. Tests get a window by
 * device name and drive it through its device combo, menu actions, tab selection, the Status tab's
 * reset button and metering.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.setField;
import static com.quavetor.controller.SimulatedNetworkRun.useNetwork;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.StaticMessage;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.logic.MeteringLogic;
import com.quavetor.dante.logic.IMeteringLogic;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.controller.ControllerFrame;
import com.quavetor.gui.controller.DeviceConfigPane;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.gui.controller.DeviceFrames;
import com.quavetor.gui.controller.DeviceInteropConfigPane;
import com.quavetor.gui.controller.DeviceLatencyPane;
import com.quavetor.gui.controller.DeviceRtpClockConfigPane;
import com.quavetor.gui.controller.DeviceStatusPane;
import com.quavetor.gui.router.RxChannelsTablePane;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The device window, made as DanteController.createView makes it beside the main window, on the
 * devices of the simulated network: its device combo and menu actions, the tabs it shows and
 * selects, and the Status tab's error reset.
 */
class DeviceWindowTest {

    private static SimulatedNetworkRun sRun;
    private static DeviceFrames sFrames;
    private static ResourceBundle sBundle;

    @BeforeAll
    static void createView() throws Exception {
        // The main window is made before any device is found, when no device lacks latency
        // histograms; here every device keeps rx flow latency statistics, so each has them.
        useNetwork(network -> network
                .replace("\"latencyUs\": 1000,", "\"latencyUs\": 1000, \"rxFlowErrorFields\": \"0x12\",")
                .replace("\"latencyUs\": 2000,", "\"latencyUs\": 2000, \"rxFlowErrorFields\": \"0x12\",")
                // Console's interface has receive errors
                .replace("\"name\": \"Console\",", "\"name\": \"Console\", \"rxErrors\": 3,"));
        sRun = SimulatedNetworkRun.get();
        // Waits until each of the three named devices has latency histograms before the window is
        // built.
        awaitTrue(() -> List.of("Stage-Box", "Console", "Amp-Rack").stream().allMatch(
            name -> sRun.controllerModel().getDevicesHistograms().getDeviceLatencyHistograms(sRun.device(name)) != null));
        sBundle = sRun.mApplication.getControllerConfig().getStringsBundle();
        sFrames = onEdt(() -> {
            // the controller's fields that DanteController.createModel and createView fill
            DanteController controller = new DanteController();
            setField(controller, "mApplication", sRun.mApplication);
            setField(controller, "mConfig", sRun.mApplication.getControllerConfig());
            setField(controller, "mBundle", sBundle);
            setField(controller, "mLogicModel", sRun.mModel);
            setField(controller, "mLogic", sRun.mLogic);
            setField(controller, "mControllerModel", sRun.controllerModel());
            ImageLibrary images = sRun.mApplication.getImageLibrary();
            // Slots 2 to 4 hold the error, warning and information icons; slots 0 and 1 stay null.
            ThemedImage[] severityIcons = new ThemedImage[5];
            severityIcons[2] = images.getImage("ERROR_32");
            severityIcons[3] = images.getImage("WARNING_32");
            severityIcons[4] = images.getImage("INFORMATION_32");
            ControllerModel model = sRun.controllerModel();
            ControllerFrame frame = new ControllerFrame(sRun.mApplication, sRun.router(),
                sRun.mLogic.getConmonController(), controller, sRun.mModel, sRun.mLogic.getPolls(),
                model.getLatencyScheme(), new DdhController(sRun.mApplication, sRun.mModel.getDomainHandler()),
                model, severityIcons);
            frame.setLogic(sRun.mLogic);
            DeviceFrames frames = new DeviceFrames(sRun.mApplication, model, sRun.mLogic, controller,
                sRun.mModel.getMillauLockClient(), frame, severityIcons);
            frames.localise(sBundle);
            // Set after both frames exist, since each frame is built with the controller already
            // passed in.
            setField(controller, "mControllerFrame", frame);
            setField(controller, "mDeviceFrames", frames);
            return frames;
        });
    }

    /** The device window's menu action of that class. */
    private static Action action(DeviceFrame frame, String name) {
        // Matches a menu item by its action's simple class name and returns the first match's
        // action.
        return find(frame.getJMenuBar(), JMenuItem.class,
            i -> i.getAction() != null && i.getAction().getClass().getSimpleName().equals(name)).getAction();
    }

    private static JTabbedPane tabs(DeviceFrame frame) {
        // The first tabbed pane found in the window's content pane.
        return find(frame.getContentPane(), JTabbedPane.class, t -> true);
    }

    @Test
    void comboSwitchesTheDeviceAndCloseEndsTheWindow() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Stage-Box"));
        assertTrue(onEdt(frame::getTitle).endsWith("(Stage-Box)"));
        onEdt(() -> {
            // Selecting a device in the window's combo must switch the window's device and title.
            find(frame.getContentPane(), JComboBox.class, c -> true).setSelectedItem(sRun.device("Console"));
            return null;
        });
        assertEquals("Console", onEdt(() -> frame.getDevice().getName()));
        assertTrue(onEdt(frame::getTitle).endsWith("(Console)"));
        onEdt(() -> {
            // The close action must dispose the window, which then reports not displayable.
            action(frame, "CloseAction").actionPerformed(null);
            return null;
        });
        assertFalse(onEdt(frame::isDisplayable));
    }

    @Test
    void refreshReadsTheDeviceAgainAndTheWindowShowsTheNewReading() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Amp-Rack"));
        IDevice before = onEdt(frame::getDevice);
        onEdt(() -> {
            action(frame, "RefreshAction").actionPerformed(null);
            return null;
        });
        // A refresh yields a new device object; the window must follow it, and Amp-Rack must show
        // its one tx channel again.
        awaitTrue(() -> sRun.device("Amp-Rack") != before && frame.getDevice() == sRun.device("Amp-Rack")
            && sRun.audio("Amp-Rack").numTxChannels() == 1);
    }

    @Test
    void identifyIsOfferedForADeviceThatCanAndTheDeviceAnswers() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Stage-Box"));
        // The identify action is enabled only for a device that can identify; then the command
        // must complete.
        awaitTrue(() -> action(frame, "IdentifyAction").isEnabled());
        complete(() -> sRun.mLogic.getConmonController().identify("Stage-Box"));
    }

    @Test
    void otherPartsOfTheProgramSelectTheTabTheyShow() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Console"));
        JTabbedPane tabs = onEdt(() -> tabs(frame));
        onEdt(() -> {
            // Selection by component and statistic indexes, as other parts of the program ask;
            // find searches inside the selected tab.
            frame.showComponent(0, 5, 0);
            return null;
        });
        awaitTrue(() -> find(tabs.getSelectedComponent(), DeviceConfigPane.class, p -> true) != null);
        onEdt(() -> {
            frame.showStat(0, 0);
            return null;
        });
        awaitTrue(() -> find(tabs.getSelectedComponent(), DeviceLatencyPane.class, p -> true) != null);
    }

    private static boolean shows(DeviceFrame frame, Class<?> pane) {
        JTabbedPane tabs = tabs(frame);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Checks only the tab components themselves, not panes nested inside them.
            if (pane.isInstance(tabs.getComponentAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    void clockConfigTabShowsOnlyWhileInteropIsEnabled() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Amp-Rack"));
        // Amp-Rack runs AES67, so both the interop and the RTP clock tabs show.
        awaitTrue(() -> shows(frame, DeviceRtpClockConfigPane.class) && shows(frame, DeviceInteropConfigPane.class));
        onEdt(() -> {
            frame.setDevice(sRun.device("Stage-Box"));
            return null;
        });
        // Stage-Box can do AES67 but does not run it
        awaitTrue(() -> shows(frame, DeviceInteropConfigPane.class) && !shows(frame, DeviceRtpClockConfigPane.class));
    }

    @Test
    void resetErrorsCountsTheInterfaceErrorsAgainFromNothing() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Console"));
        DeviceStatusPane status = onEdt(() -> find(frame.getContentPane(), DeviceStatusPane.class, p -> true));
        // The reset button is the one whose action listeners include the status pane itself.
        JButton reset = onEdt(() -> find(status, JButton.class, b -> List.of(b.getActionListeners()).contains(status)));
        awaitTrue(reset::isEnabled);
        onEdt(() -> {
            reset.doClick();
            return null;
        });
        IConmonModel.IInterfacesStats.IInterfaceStats stats = onEdt(() -> ((IConmonModel.IInterfacesStats)
            sRun.conmon("Console").componentAtIndex(4)).interfaceStatsAtIndex(0));
        // The total still counts Console's 3 receive errors from the network text; only the count
        // since reset is 0.
        assertTrue(onEdt(stats::getRxErrors) > 0);
        // The long cast makes assertEquals compare two longs instead of an Integer 0 with a Long.
        assertEquals(0, (long) onEdt(stats::getRxErrorsSinceReset));
    }

    private static int[] rxMeters(DeviceFrame frame) {
        try {
            // Reflection errors are rethrown unchecked so the helper can be called from inside
            // awaitTrue's lambda.
            return field(find(frame.getContentPane(), RxChannelsTablePane.class, p -> true), "mRxMeteringStatus");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void meteringReachesTheWindowAgainOnceTheConmonClientIsBack() throws Exception {
        DeviceFrame frame = onEdt(() -> sFrames.getFrame("Console"));
        String device = onEdt(() -> frame.getDevice().getName());
        // The logic's metering is taken by reflection to drive its state directly.
        MeteringLogic metering = field(sRun.mLogic, "mMeteringLogic");
        // the conmon client drops and the window's device is added to metering meanwhile
        onEdt(() -> {
            // State none stands for the dropped conmon client; the device is added to metering
            // while it is down.
            metering.toLogicState(IMeteringLogic.STATE_NONE);
            sRun.mLogic.addMeteringDevice(frame, false);
            return null;
        });
        // its update timer runs out before the conmon client is back
        Thread.sleep(2500);
        onEdt(() -> {
            metering.toLogicState(IMeteringLogic.STATE_ACTIVE);
            // levels of 3 tx and 4 rx channels, rx channel 1 at 7
            metering.messageReceived(null, 1, 0, device,
                new StaticMessage(0, 0, new byte[8], 0, new byte[8], new byte[] {1, 3, 4, 1, 2, 3, 7, 8, 9, 10}));
            return null;
        });
        // Waits until the window's first rx meter holds the level 7 that the message sets.
        awaitTrue(() -> rxMeters(frame) != null && rxMeters(frame)[0] == 7);
    }
}

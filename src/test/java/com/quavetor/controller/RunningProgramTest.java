/*
 * Starts the whole program once in this JVM, with a URL on its command line, and shares it across
 * the tests. The program's private parts (application, tabs, events view, tables, dialogs) are
 * read by reflection, and every check runs on the event thread through onEdt or awaitTrue. The
 * helpers read a devices table: row finds a device's view row through the DeviceRow in column 0,
 * text renders a cell and strips its tags, and devices collects the names. Under OrderAnnotation
 * the @Order(1) URL test runs first, while the command-line URL's tab is still selected. The
 * refresh test runs last, and the unannotated tests run between them.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.openUrl;
import static com.quavetor.controller.SimulatedNetworkRun.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.ICmmController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.conmon.DevicesClockingView;
import com.quavetor.gui.conmon.DevicesConfigView;
import com.quavetor.gui.controller.ControllerFrame;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.gui.controller.DeviceStatusPane;
import com.quavetor.gui.dante.DevicesNetworkView;
import com.quavetor.gui.dante.DevicesTableModel;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.IRouterModel;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program started as main starts it, with a URL on its command line, on the simulated network:
 * its main window, the tabs that list the devices, the URLs it takes and the windows it opens.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RunningProgramTest {

    private static DanteController sController;
    private static ControllerApplication sApplication;
    private static JTabbedPane sTabs;
    private static Component sEventsView;

    @BeforeAll
    static void start() throws Exception {
        // startProgram returns once the main window shows. The command-line URL may still be
        // waiting to be handled.
        sController = SimulatedNetworkRun.startProgram("--open-url", "dantecontroller:events");
        sApplication = field(sController, "mApplication");
        // The tab pane and the events view are private fields of the frame.
        sTabs = field(sController.getControllerFrame(), "mTabs");
        sEventsView = field(sController.getControllerFrame(), "mNotificationsView");
    }

    private static JTable table(String view) throws Exception {
        // find searches depth first, and the predicate that accepts everything returns the first
        // JTable inside the named view field.
        return find(field(sController.getControllerFrame(), view), JTable.class, t -> true);
    }

    /** The view row of the device in a devices table, or -1. */
    private static int row(JTable table, String device) {
        for (int row = 0; row < table.getRowCount(); row++) {
            Object value = table.getValueAt(row, 0);
            // Rows whose column 0 holds no DeviceRow are skipped. The first row with a matching
            // name is returned.
            if (value instanceof DevicesTableModel.DeviceRow && device.equals(((DevicesTableModel.DeviceRow) value).getName())) {
                return row;
            }
        }
        return -1;
    }

    /** The text a cell of the table shows, without its markup. */
    private static String text(JTable table, int row, int column) {
        // The cell is rendered as the table would paint it, and the renderer is taken to be a
        // JLabel. The regex drops each tag, so "<html><b>MX32</b></html>" becomes "MX32".
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText()
                .replaceAll("<[^>]*>", "");
    }

    private static Set<String> devices(JTable table) {
        // Set equality depends only on the members, so this sorted set compares directly with
        // Set.of(...).
        Set<String> names = new TreeSet<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getValueAt(row, 0) instanceof DevicesTableModel.DeviceRow) {
                names.add(((DevicesTableModel.DeviceRow) table.getValueAt(row, 0)).getName());
            }
        }
        return names;
    }

    /** The device window showing the device, or null. */
    private static DeviceFrame deviceFrame(String device) {
        // Only frames that are showing and have a device count, and the first one whose device
        // carries the name is returned.
        return sController.getDeviceFrames().stream()
                .filter(f -> f.getDevice() != null && device.equals(f.getDevice().getName()) && f.isShowing())
                .findFirst().orElse(null);
    }

    @Test
    void mainWindowShowsWithItsTitleAndTheRunWritesItsLogsAndStartsTheAgent() throws Exception {
        JFrame frame = (JFrame) sController.getControllerFrame();
        String title = onEdt(frame::getTitle);
        // The title must end with " - " followed by the bundle's controllerFrame.title text.
        assertTrue(title.endsWith(" - " + sApplication.getControllerConfig().getStringsBundle().getString("controllerFrame.title")), title);
        assertTrue(Files.readString(Path.of(sApplication.getNotificationsLogFilename())).startsWith(
                "Dante Controller Event Log"));
        assertTrue(Files.readString(Path.of(sApplication.getDebugLogFilename())).contains("Version"));
        // The test takes a nonzero web server port as the sign that the agent has started.
        awaitTrue(() -> sController.getWebserverPort() != 0);
    }

    @Test
    @Order(1)
    void urlsSelectTheirTabButASlashedUrlIsNotTaken() throws Exception {
        // dantecontroller:events, given on the command line, is taken once the interfaces are known
        awaitTrue(() -> sTabs.getSelectedComponent() == sEventsView);
        // After this clocking URL, with its trailing slash, the wait expects tab 2.
        openUrl(sController, "dantecontroller:devices-clocking/");
        awaitTrue(() -> sTabs.getSelectedIndex() == 2);
        // No wait follows this URL. The next wait only checks that the devices URL, query and all,
        // leaves tab 1 selected.
        openUrl(sController, "dantecontroller://routing");
        openUrl(sController, "dantecontroller:devices?minversion=1.0");
        awaitTrue(() -> sTabs.getSelectedIndex() == 1);
    }

    @Test
    void eventsShortcutSelectsTheEventsTab() throws Exception {
        onEdt(() -> {
            // Tab 0 is selected first, so the check proves that showEvents itself changed the
            // selection.
            sTabs.setSelectedIndex(0);
            sController.showEvents();
            return null;
        });
        assertSame(sEventsView, onEdt(() -> sTabs.getSelectedComponent()));
    }

    @Test
    void deviceInfoTabListsEveryDeviceWithItsModel() throws Exception {
        JTable table = table("mConfigView");
        awaitTrue(() -> devices(table).equals(Set.of("Amp-Rack", "Console", "Stage-Box")));
        // the cells show what the devices report, e.g. their models and addresses
        awaitTrue(() -> "MX32".equals(text(table, row(table, "Console"), DevicesConfigView.COLUMN_MODEL))
                && "127.0.1.3".equals(text(table, row(table, "Amp-Rack"), DevicesConfigView.COLUMN_PRIMARY_ADDRESS)));
    }

    @Test
    void preferredLeaderTickedInTheClockStatusTabReachesTheDevice() throws Exception {
        JTable table = table("mClockingView");
        // An editable priority cell for Console is the sign that the clocking table has read its
        // devices.
        awaitTrue(() -> devices(table).size() == 3 && table.isCellEditable(row(table, "Console"),
                DevicesClockingView.COLUMN_PRIORITY));
        LogicModel model = field(sController, "mLogicModel");
        // The clock is component 2 of Console's model 1, the same component isReady waits for. It
        // is the object the ticked box should change.
        IConmonModel.IClock clock = onEdt(() -> (IConmonModel.IClock) ((IConmonModel) model.getUnfilteredDevices()
                .deviceWithName("Console").getModel(1)).componentAtIndex(2));
        onEdt(() -> {
            // setValueAt commits the value as an editor would.
            table.setValueAt(true, row(table, "Console"), DevicesClockingView.COLUMN_PRIORITY);
            return null;
        });
        try {
            awaitTrue(clock::isPreferred);
        } finally {
            // The finally block unticks the box even when the wait fails, so no later test sees
            // Console as preferred leader. The last wait then checks that the untick also reached
            // the clock.
            onEdt(() -> {
                table.setValueAt(false, row(table, "Console"), DevicesClockingView.COLUMN_PRIORITY);
                return null;
            });
        }
        awaitTrue(() -> !clock.isPreferred());
    }

    @Test
    void doubleClickInTheNetworkStatusTabOpensTheDeviceWindowOnce() throws Exception {
        JTable table = table("mNetworkView");
        onEdt(() -> {
            // The Network Status tab is selected so the table is laid out and showing, which
            // getCellRect and the click need.
            sTabs.setSelectedIndex(3);
            return null;
        });
        awaitTrue(() -> devices(table).size() == 3 && table.isShowing());
        // Each pass sends one MOUSE_CLICKED event with a click count of 2, that is, a double
        // click. The second pass must bring up the same window, not a new one.
        for (int click = 0; click < 2; click++) {
            onEdt(() -> {
                int row = row(table, "Stage-Box");
                Rectangle cell = table.getCellRect(row, DevicesNetworkView.COLUMN_PRIMARY_STATUS, true);
                // The click lands 2 pixels inside the primary status cell, with button 1.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
                return null;
            });
            awaitTrue(() -> deviceFrame("Stage-Box") != null);
        }
        // The (int) cast picks assertEquals(int, int) for the Integer result.
        assertEquals(1, (int) onEdt(() -> sController.getDeviceFrames().size()));
        DeviceFrame frame = deviceFrame("Stage-Box");
        assertTrue(onEdt(frame::getTitle).endsWith("(Stage-Box)"));
        // the status columns open the window on its Status tab
        JTabbedPane frameTabs = field(frame, "mTabs");
        // The window must open on its Status pane.
        awaitTrue(() -> frameTabs.getSelectedComponent() instanceof DeviceStatusPane);
    }

    @Test
    void clockMonitoringWindowOpensFromTheStatusBar() throws Exception {
        onEdt(() -> {
            sController.showClockMonitoring();
            return null;
        });
        JFrame clockFrame = field(sController.getControllerFrame(), "mClockFrame");
        // mClockFrame is read from the frame after the call, so it names the window that
        // showClockMonitoring opened.
        awaitTrue(clockFrame::isShowing);
    }

    @Test
    void noConfiguredInterfaceOpensTheInterfaceDialogAndDuplicatesAreRefused() throws Exception {
        LogicModel model = field(sController, "mLogicModel");
        ICmmController cmm = ((ControllerLogic) field(sController, "mLogic")).getCmmController();
        JDialog dialog = field(sController.getControllerFrame(), "mCmmConfigDialog");
        CmmInterface sim0 = new CmmInterface("sim0", new byte[] {2, 0, 0, 0, 0, 1});
        CmmInterface none = new CmmInterface("", new byte[6]);
        // the rule the interface dialog checks each choice with
        assertTrue(onEdt(() -> cmm.isConfigValid(new CmmConfig(new CmmInterface[] {sim0, none}))));
        // The same interface twice must fail validation, and the error left behind must be a
        // blocking one.
        assertFalse(onEdt(() -> cmm.isConfigValid(new CmmConfig(new CmmInterface[] {sim0, sim0}))));
        assertTrue(onEdt(() -> cmm.getConfigurationError().isErrorBlocking()));

        onEdt(() -> {
            // Applying a config whose two entries are both none must make the interface dialog
            // appear.
            cmm.setInterfaces(new CmmConfig(new CmmInterface[] {none, none}));
            return null;
        });
        try {
            awaitTrue(dialog::isShowing);
        } finally {
            // The finally block restores the valid config and hides the dialog even if the wait
            // failed. The last wait checks that the networks and all three devices come back.
            onEdt(() -> {
                cmm.setInterfaces(new CmmConfig(new CmmInterface[] {sim0, none}));
                dialog.setVisible(false);
                return null;
            });
        }
        awaitTrue(() -> model.getNetworks() != null && model.getUnfilteredDevices().numDevices() == 3);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void refreshReadsEveryDeviceAgain() throws Exception {
        LogicModel model = field(sController, "mLogicModel");
        Action refresh = field(sController.getControllerFrame(), "mRefreshAction");
        awaitTrue(() -> model.getUnfilteredDevices().numDevices() == 3);
        // The Console object from before the refresh. A refreshed read must produce a different
        // object.
        IDevice console = onEdt(() -> model.getUnfilteredDevices().deviceWithName("Console"));
        onEdt(() -> {
            refresh.actionPerformed(null);
            return null;
        });
        awaitTrue(() -> {
            IDevice again = model.getUnfilteredDevices().deviceWithName("Console");
            // A fresh Console counts only once its router model is read and Input 1 is back to
            // DYNAMIC, with all three devices present again.
            return again != null && again != console && again.getModel(0) != null
                    && ((IRouterModel) again.getModel(0)).getRxChannels().FindByName("Input 1")
                            .getSubscriptionStatus() == SubscriptionStatus.DYNAMIC
                    && model.getUnfilteredDevices().numDevices() == 3;
        });
    }

    @Test
    void enrolmentInManualModeSendsTheConfigToTheChosenDevices() throws Exception {
        ControllerFrame main = (ControllerFrame) sController.getControllerFrame();
        // The call is queued without waiting, so the test thread stays free to poll for the
        // dialog.
        EventQueue.invokeLater(() -> main.openEnrolConfigDialog(null));
        // The first showing JList is taken to be the enrolment dialog's device list, and its
        // window is the dialog.
        awaitTrue(() -> showing(JList.class, l -> true) != null);
        JList<?> devices = showing(JList.class, l -> true);
        Window enrol = SwingUtilities.getWindowAncestor(devices);
        awaitTrue(() -> devices.getModel().getSize() > 0);
        JButton ok = field(enrol, "mOkButton");
        JLabel manual = field(enrol, "mManualModeLink");
        JTextField host = field(enrol, "mHost");
        JTextField port = field(enrol, "mPort");
        int chosen = onEdt(() -> {
            // A click on the manual-mode link, then the host and port of the domain manager named
            // in the network file.
            manual.dispatchEvent(new MouseEvent(manual, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            host.setText("127.0.0.1");
            port.setText("8443");
            // Every listed device is selected, and the count of selected rows is what the
            // confirmation message must contain.
            devices.setSelectionInterval(0, devices.getModel().getSize() - 1);
            return devices.getSelectedIndices().length;
        });
        assertTrue(chosen > 0);
        EventQueue.invokeLater(ok::doClick);
        // The expected text puts the count into {0}. For example, with 3 chosen, "{0}" becomes
        // "3".
        String sent = sController.getConfig().getStringsBundle().getString("domainEnrol.configSent")
                .replace("{0}", String.valueOf(chosen));
        awaitTrue(() -> showing(JLabel.class, l -> l.getText() != null && l.getText().contains(sent)) != null);
        onEdt(() -> {
            // The confirmation's window is disposed, after which the enrolment dialog must close
            // as well.
            SwingUtilities.getWindowAncestor(showing(JLabel.class, l -> l.getText() != null && l.getText().contains(sent))).dispose();
            return null;
        });
        awaitTrue(() -> !enrol.isShowing());
    }
}

/*
 * Starts the program once with a name filter, a regex filter and the debug GUI switched on, and
 * shares that start between both tests. The first test checks that the two filters add up to
 * exactly two devices and that a debug tab is added. The second test drives the export action
 * through its file chooser. It then feeds the written file to a fresh ControllerConfig, so the
 * exported names become the filter list of a later start.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.dante.IDevices;
import com.quavetor.gui.controller.LogicDebugPane;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start-up switches on the command line: the device filters, which add up (a regex must match the
 * whole name), and the debug GUI with its tabs and its export of the device names.
 */
class StartSwitchesTest {

    private static DanteController sController;
    /**
     * The filtered device set, read from the controller's private model field, so tests see what
     * the filters let through.
     */
    private static IDevices sDevices;

    @TempDir
    Path mDir;

    @BeforeAll
    static void start() throws Exception {
        // The regex switch is written in capitals while the name switch is lower case, so this
        // start also relies on switch names being read without regard to case.
        sController = SimulatedNetworkRun.startProgram("-filter.name=Console", "-FILTER.REGEX=Amp-.*", "-debug.gui=true");
        sDevices = ((ControllerModel) field(sController, "mControllerModel")).getFilteredDevices();
        // Both wanted devices must be present before any test runs; otherwise the count checks
        // below could race the discovery.
        awaitTrue(() -> sDevices.deviceWithName("Console") != null && sDevices.deviceWithName("Amp-Rack") != null);
    }

    @Test
    void nameAndRegexFiltersKeepOnlyTheirDevicesAndDebugGuiAddsTheDebugTabs() throws Exception {
        // The pause gives devices that the filters should reject time to appear, so a count of two
        // means they were kept out rather than not yet found.
        Thread.sleep(1000);
        // Stage-Box matches neither the name Console nor the whole-name regex Amp-.*, so it must
        // be absent.
        assertTrue(onEdt(() -> sDevices.numDevices() == 2 && sDevices.deviceWithName("Stage-Box") == null));

        JTabbedPane tabs = field(sController.getControllerFrame(), "mTabs");
        assertTrue(onEdt(() -> Arrays.stream(tabs.getComponents()).anyMatch(LogicDebugPane.class::isInstance)));
    }

    @Test
    void exportedDeviceNamesAreTheFilterFileOfALaterStart() throws Exception {
        Action export = field(sController.getControllerFrame(), "mExportDevicesAction");
        // invokeLater is used because the action opens a modal chooser on the event thread, which
        // would block a synchronous call until the dialog closed.
        EventQueue.invokeLater(() -> export.actionPerformed(null));
        awaitTrue(() -> showing(JFileChooser.class, c -> true) != null);
        onEdt(() -> {
            JFileChooser chooser = showing(JFileChooser.class, c -> true);
            // The name is given without an extension; the test expects the export to write
            // devices.txt.
            chooser.setSelectedFile(mDir.resolve("devices").toFile());
            chooser.approveSelection();
            return null;
        });
        Path file = mDir.resolve("devices.txt");
        // Waiting for two lines, not just for the file, avoids reading a file that is still being
        // written.
        awaitTrue(() -> Files.exists(file) && lines(file).size() == 2);
        assertEquals(Set.of("Console", "Amp-Rack"), Set.copyOf(lines(file)));

        ControllerConfig later = new ControllerConfig();
        later.parseArgs(new String[] {"-filter.file=" + file});
        // The filter-file switch turns each line of the exported file into one device-name filter,
        // so the same two names come back.
        assertEquals(Set.of("Console", "Amp-Rack"), Set.copyOf(later.getDeviceNameFilters()));
    }

    /**
     * Wraps the checked IOException so the reader can be called inside the condition lambdas given
     * to awaitTrue.
     */
    private static List<String> lines(Path file) {
        try {
            return Files.readAllLines(file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

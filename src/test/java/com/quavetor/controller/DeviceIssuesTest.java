/*
 * Checks that a device status error in the simulated network ends up as a recorded device issue
 * and is shown by the issues pane. @BeforeAll edits the network text before the shared run is
 * taken with SimulatedNetworkRun.get(). The first test waits for the issue under its key, builds a
 * DeviceIssuesPane for the device and compares the pane's text with the localised description. The
 * second checks the text that the describer gives for a counterfeit match.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.useNetwork;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.dante.IDevice;
import com.quavetor.gui.controller.DeviceIssuesPane;
import com.quavetor.health.DeviceIssueCounterfeitMatch;
import com.quavetor.health.DeviceIssueDescriber;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.IDeviceIssue;
import com.quavetor.health.IDeviceIssueConstants;
import com.quavetor.health.IIssues;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A device that reports an error in its status: the program records the issue, which disables
 * the device, and the device window's issues pane lists it.
 */
class DeviceIssuesTest {

    /** The network file with Stage-Box reporting a config store error (status bit 4). */
    @BeforeAll
    static void networkWithAnIssue() throws Exception {
        // Matches Stage-Box's name field exactly; if the file's spacing differed nothing would be
        // replaced and the issue would never appear.
        useNetwork(network -> network.replace("\"name\": \"Stage-Box\",", "\"name\": \"Stage-Box\", \"deviceStatus\": 4,"));
    }

    @Test
    void configStoreErrorIsRecordedAndListedInTheIssuesPane() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        IDevice device = run.device("Stage-Box");
        IIssues issues = run.mApplication.getIssues();
        DeviceIssueKey key = new DeviceIssueKey("Stage-Box", IDeviceIssueConstants.ISSUE_TYPE_CONFIG_STORE_ERROR);
        // Issues are recorded after the device's status is read, so the test polls for the key.
        awaitTrue(() -> issues.doesIssueExists(key));
        ResourceBundle bundle = run.mApplication.getControllerConfig().getStringsBundle();

        String listed = onEdt(() -> {
            // the issue makes the device window show its issues pane in place of the tabs
            assertTrue(((IDeviceIssue) issues.issuesForSource(device)[0]).doesIssueDisableDevice());
            DeviceIssuesPane pane = new DeviceIssuesPane(issues, new DeviceIssueDescriber(), null);
            pane.localise(bundle);
            pane.setDevice(device);
            // Reads the whole document of the text pane that is the view of the pane's first
            // child, a scroll pane.
            Document text = ((JTextPane) ((JScrollPane) pane.getComponent(0)).getViewport().getView()).getDocument();
            return text.getText(0, text.getLength());
        });
        // The description pattern takes the device name as its argument.
        String description = MessageFormat.format(bundle.getString("deviceIssues.configStoreError.description"), "Stage-Box");
        assertTrue(listed.contains(description), listed);
    }

    @Test
    void counterfeitMatchIsDescribedAsAPossiblyNotGenuineDevice() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        IDevice device = run.device("Console");
        ResourceBundle bundle = run.mApplication.getControllerConfig().getStringsBundle();

        String description = onEdt(() -> new DeviceIssueDescriber().getDescription(bundle, new DeviceIssueCounterfeitMatch(device)));
        // For this issue the describer must return the formatted title pattern.
        assertEquals(MessageFormat.format(bundle.getString("deviceIssues.counterfeitMatch.title"), "Console"), description);
    }
}

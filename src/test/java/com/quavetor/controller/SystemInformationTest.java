/*
 * Builds the system information pane with the run's network interface manager and its local and
 * global CMM clients. It then gathers every component of the pane by a recursive walk. The test
 * checks for a table with at least one row and for label text naming the interface configuration
 * and the simulated interface.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.gui.controller.SystemInfoPane;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The Help menu's system information (debug only), as its dialog fills the pane. */
class SystemInformationTest {

    /**
     * Depth-first walk that adds the component itself before its children, so the pane and every
     * nested descendant end up in the list.
     */
    private static void collect(Component c, List<Component> found) {
        found.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, found);
            }
        }
    }

    @Test
    void paneListsTheMachineInterfacesAndTheConnectedInterfaceConfiguration() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        // The pane is built and walked on the event thread because it is a Swing component.
        List<Component> shown = onEdt(() -> {
            SystemInfoPane pane = new SystemInfoPane(run.mApplication.getNetworkInterfaceManager());
            pane.setLocalCmmClient(run.controllerModel().getCmmClients().getLocalClient());
            pane.setGlobalCmmClient(run.controllerModel().getCmmClients().getGlobalClient());
            List<Component> all = new ArrayList<>();
            collect(pane, all);
            return all;
        });
        assertTrue(shown.stream().anyMatch(c -> c instanceof JTable && ((JTable) c).getRowCount() > 0));
        // Label texts are joined in walk order; with no labels the result is the empty string, and
        // the assertion fails.
        String text = onEdt(() -> shown.stream().filter(c -> c instanceof JLabel)
            .map(c -> ((JLabel) c).getText()).reduce("", String::concat));
        // The text is passed as the failure message, so a mismatch shows what the labels actually
        // held.
        assertTrue(text.contains("<B>Dante Controller Interface Configuration:</B><BR><B>Version</B>:")
            && text.contains(" 'sim0'"), text);
    }
}

/*
 * Drives the Help menu's analytics and beta programme dialogs without showing them. collect walks
 * a component tree depth first to gather every component of a type. choose then clicks one radio
 * button by its index in that order and afterwards the first button found, which is taken as OK.
 * Each test checks the program setting that the choice changes, on the shared simulated run.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.gui.controller.AnalyticsDialog;
import com.quavetor.gui.controller.BetaProgramDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/** The choices of the Help menu's analytics and beta programme dialogs, taken with their OK button. */
class HelpMenuSettingsTest {

    /**
     * Depth first, parent before children, so the index of a component follows the order in which
     * the components were added.
     */
    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    /** Clicks the dialog's radio button at index, then OK. */
    private static void choose(Container dialog, int radio) {
        List<JRadioButton> radios = new ArrayList<>();
        collect(dialog, JRadioButton.class, radios);
        radios.get(radio).doClick();
        List<JButton> buttons = new ArrayList<>();
        collect(dialog, JButton.class, buttons);
        // The first JButton in tree order is taken as OK.
        buttons.get(0).doClick();
    }

    @Test
    void notSharingAnalyticsIsTakenOnOk() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        // Analytics sharing is on at the start of the test.
        assertTrue(run.mApplication.getDanteUpdaterFirmwareDatabase().isDuhDataSharing());
        onEdt(() -> {
            // the second choice is "don't share"
            choose(new AnalyticsDialog(null, run.mApplication), 1);
            return null;
        });
        assertFalse(run.mApplication.getDanteUpdaterFirmwareDatabase().isDuhDataSharing());
    }

    @Test
    void joiningTheBetaProgrammeIsKeptForTheNextStart() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        // Joining must set both the config flag and the stored preference, which starts false or
        // unset.
        assertFalse(run.mApplication.getPreferences().getBoolean("BETA_PROGRAM", false));
        onEdt(() -> {
            // Radio button 0 is the choice that joins.
            choose(new BetaProgramDialog(null, run.mApplication), 0);
            return null;
        });
        assertTrue(run.mApplication.getControllerConfig().isBetaProgramEnabled());
        assertTrue(run.mApplication.getPreferences().getBoolean("BETA_PROGRAM", false));
    }
}

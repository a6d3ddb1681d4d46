/*
 * Starts the program once and drives the View and Devices menu actions, reading their private
 * fields and firing them on the event thread as a click would. Each test checks both the immediate
 * effect on the UI or config and the matching key in the program's Preferences, which the next
 * start reads. Tests that change a setting set it back in a finally block, so the shared program
 * and stored preferences stay as found for the other tests. The private-encodings test is the
 * exception: it fires the shortcut once and does not switch it back.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.dante.IDevices;
import com.quavetor.gui.themes.ThemeSelector;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The View and Devices menu settings of the running program: what each applies at once, and the
 * stored preference the next start reads back.
 */
class ViewSettingsTest {

    private static DanteController sController;
    private static JFrame sFrame;
    /**
     * The program's own preference node, so the test sees exactly the keys the settings write.
     */
    private static Preferences sPreferences;

    @BeforeAll
    static void start() throws Exception {
        sController = SimulatedNetworkRun.startProgram();
        sFrame = (JFrame) sController.getControllerFrame();
        sPreferences = ((ControllerApplication) field(sController, "mApplication")).getPreferences();
    }

    /** Chooses an entry of one of the View menu's option lists, as a click on it does. */
    private static void choose(String options, int index) throws Exception {
        // The list of actions behind one of the View menu's option lists, in menu order.
        List<Action> actions = field(sFrame, options);
        onEdt(() -> {
            actions.get(index).actionPerformed(new ActionEvent(sFrame, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
    }

    /**
     * Fires one menu toggle action once; firing it twice switches the setting back.
     */
    private static void toggle(String action) throws Exception {
        Action toggle = field(sFrame, action);
        onEdt(() -> {
            toggle.actionPerformed(new ActionEvent(sFrame, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
    }

    @Test
    void languageThemeAndScaleApplyAtOnceAndAreKept() throws Exception {
        ControllerConfig config = sController.getConfig();
        // The language and theme lists hold an extra entry before the supported values, hence the
        // 1 + indexOf; the UI scale list has no such offset.
        choose("mLanguageActions", 1 + ControllerConfig.SUPPORTED_LANGUAGES.indexOf("de"));
        choose("mThemeActions", 1 + ControllerConfig.SUPPORTED_THEMES.indexOf("dark"));
        choose("mUiScaleActions", ControllerConfig.SUPPORTED_UISCALES.indexOf("compact"));
        try {
            assertEquals("de", onEdt(() -> config.getLocale().getLanguage()));
            assertEquals(ThemeSelector.DARK_BASIC_THEME, onEdt(ThemeSelector::getSelectedTheme));
            // The scale choice is also published as a system property.
            assertEquals("compact", System.getProperty("dante.ui.scaling"));
            assertEquals("de", sPreferences.get("LANGUAGE", null));
            assertEquals("dark", sPreferences.get("THEME", null));
            assertEquals("compact", sPreferences.get("UI_SCALE", null));
        } finally {
            // Index 0 of the language list stands for the automatic choice, checked after the
            // finally block.
            choose("mLanguageActions", 0);
            // The theme is set back by name to light rather than by index 0, and the check below
            // expects the light basic theme.
            choose("mThemeActions", 1 + ControllerConfig.SUPPORTED_THEMES.indexOf("light"));
            choose("mUiScaleActions", 0);
        }
        // Auto keeps no language, so the next start follows the system again
        assertEquals(null, sPreferences.get("LANGUAGE", null));
        assertEquals(ThemeSelector.LIGHT_BASIC_THEME, onEdt(ThemeSelector::getSelectedTheme));
    }

    /** The Devices tab's row height, its table's font size and the default font size. */
    private static int[] sizes(JTable devices) throws Exception {
        return onEdt(() -> new int[] {devices.getRowHeight(), devices.getFont().getSize(),
            UIManager.getFont("defaultFont").getSize()});
    }

    @Test
    void compactMakesTheDevicesRowsAndTheFontSmallerAndDefaultRestoresThem() throws Exception {
        JTable devices = find(field(sFrame, "mConfigView"), JTable.class, t -> true);
        int[] before = sizes(devices);
        choose("mUiScaleActions", ControllerConfig.SUPPORTED_UISCALES.indexOf("compact"));
        try {
            int[] compact = sizes(devices);
            // All three sizes, row height, table font and default font, must shrink strictly under
            // compact.
            for (int i = 0; i < before.length; i++) {
                assertTrue(compact[i] < before[i], "size " + i + ": " + compact[i] + " against " + before[i]);
            }
        } finally {
            choose("mUiScaleActions", ControllerConfig.SUPPORTED_UISCALES.indexOf("default"));
        }
        // Returning to default must restore every size exactly, not just make them larger again.
        assertArrayEquals(before, sizes(devices));
    }

    @Test
    void menuTogglesAreKeptForTheNextStart() throws Exception {
        // Each pair holds the frame's toggle action field and the preference key that action
        // writes.
        String[][] toggles = {
            {"mToggleClockMonitoringAction", "TURN_ON_CLOCK_MONITORING"},
            {"mToggleChannelGroupsAction", "TURN_ON_CHANNEL_GROUPS"},
            {"mToggleSwapGridViewAxesAction", "SWAP_GRID_VIEW_AXES"},
            {"mToggleFilterPaneAction", "SHOW_FILTER_PANE"}};
        for (String[] t : toggles) {
            boolean before = sPreferences.getBoolean(t[1], false);
            toggle(t[0]);
            // The default passed here is the old value, so if the key were never written the read
            // would return the old value and the assertion would fail.
            assertEquals(!before, sPreferences.getBoolean(t[1], before), t[1]);
            toggle(t[0]);
            // The second toggle restores the old value, and this time the default is the opposite,
            // so the key must really hold it.
            assertEquals(before, sPreferences.getBoolean(t[1], !before), t[1]);
        }
    }

    @Test
    void searchTextInTheFilterPaneLeavesOnlyTheMatchingDevicesAndMarksTheTitle() throws Exception {
        IDevices filtered = ((ControllerModel) field(sController, "mControllerModel")).getFilteredDevices();
        // This start has no filter switches, so all three devices of the network are expected
        // first.
        awaitTrue(() -> filtered.numDevices() == 3);
        JTextField search = field(field(sFrame, "mFilterDialog"), "mSearchField");
        // The suffix the frame title gets while a filter is active, taken from the program's
        // string bundle for its current language.
        String marked = sController.getConfig().getStringsBundle().getString("controllerFrame.title.filtered");
        onEdt(() -> {
            search.setText("Amp");
            return null;
        });
        try {
            // Only Amp-Rack contains Amp, so one device remains and the title must carry the
            // filtered mark.
            awaitTrue(() -> filtered.numDevices() == 1 && filtered.deviceWithName("Amp-Rack") != null
                    && sFrame.getTitle().endsWith(marked));
        } finally {
            onEdt(() -> {
                search.setText("");
                return null;
            });
        }
        // Clearing the search must bring back all three devices and drop the mark from the title.
        awaitTrue(() -> filtered.numDevices() == 3 && !sFrame.getTitle().endsWith(marked));
    }

    @Test
    void ctrlShiftHTogglesPrivateEncodings() throws Exception {
        JComponent pane = (JComponent) sFrame.getContentPane();
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
        boolean before = onEdt(() -> sController.getConfig().isShowPrivateEnc());
        // what the frame does with the key stroke: its input map names the action of its action map
        onEdt(() -> {
            // The stroke is looked up in the window-wide input map, whose key names the action in
            // the pane's action map; a missing binding would make this lookup fail.
            Object key = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(stroke);
            pane.getActionMap().get(key).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
        assertEquals(!before, onEdt(() -> sController.getConfig().isShowPrivateEnc()));
    }
}

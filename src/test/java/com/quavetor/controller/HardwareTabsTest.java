/*
 * Starts the whole program once with a network file changed so that Console reports extra hardware
 * and a temporary plugin folder. It then opens Console's device window, which all the tests share.
 * Each test finds its tab by component type through tab, reaches private widgets by reflection and
 * checks that they show the values of CONSOLE_HARDWARE. It then changes one value and waits until
 * the component at a fixed index of Console's conmon model reports it. Changes that ask first go
 * through changeAndConfirm, which posts the change and clicks Yes. Swing is touched through onEdt
 * or invokeLater.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.showing;
import static com.quavetor.controller.SimulatedNetworkRun.useNetwork;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.conmon.AvidDanteConfigPane;
import com.quavetor.gui.conmon.DeviceCodecControlPane;
import com.quavetor.gui.conmon.EdkBoardPane;
import com.quavetor.gui.conmon.HaRemotePane;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.gui.controller.plugins.PluginPane;

import java.awt.Component;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The device window's hardware tabs, from the program's start, for a device (Console) whose
 * network file entry gives it an HA remote, an EDK baseboard, a codec, the manufacturer versions
 * of a card with its own application, and a plugin of its own: each tab shows the device's
 * values, and a change made on it is what the device then reports.
 */
class HardwareTabsTest {

    /**
     * JSON spliced in straight after Console's name in the network file; the trailing comma lets
     * the entry's own fields follow it.
     */
    private static final String CONSOLE_HARDWARE = "\"capabilities\": \"0x0C02503B\", \"capabilities1\": \"0x8\","
        + " \"plugins\": [\"levels\"], \"haRemote\": {\"bridgeMode\": 3},"
        + " \"baseboard\": {\"model\": 2, \"outputPadding\": 12, \"digitalInput\": 2, \"srcSynchronous\": true},"
        + " \"codec\": {\"inputSensitivity\": [2, 3, 2], \"outputLevel\": [4]},"
        + " \"manufacturer\": {\"id\": \"Avid\", \"name\": \"Avid\", \"modelId\": \"DNT192\", \"modelName\": \"DNT-192\"},"
        + " \"avidCard\": {\"config\": 1, \"srcBypass\": 0, \"identity\": 0},";

    private static DanteController sController;
    private static LogicModel sModel;
    private static DeviceFrame sFrame;

    @BeforeAll
    static void openTheDeviceWindow() throws Exception {
        // The plugin folder has one subfolder per plugin id. levels matches the plugins entry, and
        // the title of its page is what the plugin tab later shows.
        Path plugins = Files.createTempDirectory("plugins");
        Files.createDirectories(plugins.resolve("levels"));
        Files.writeString(plugins.resolve("levels/index.html"),
            "<html><head><title>Levels</title></head><body>Levels</body></html>");
        // The network file is edited before the program starts; the replace needs the exact text
        // "name": "Console", to occur in it.
        useNetwork(network -> network.replace("\"name\": \"Console\",", "\"name\": \"Console\", " + CONSOLE_HARDWARE));
        sController = SimulatedNetworkRun.startProgram("-plugin.path=" + plugins);
        sModel = field(sController, "mLogicModel");
        // the agent serves the plugin folder once it has told its port
        awaitTrue(() -> sController.getWebserverPort() != 0 && console() != null && console().getModel(1) != null);
        onEdt(() -> {
            sController.showDevice("Console");
            return null;
        });
        // Device frames appear asynchronously, and the first one is then taken as Console's
        // window.
        awaitTrue(() -> sController.getDeviceFrames().stream().anyMatch(f -> f.isShowing()));
        sFrame = onEdt(() -> sController.getDeviceFrames().get(0));
    }

    private static IDevice console() {
        return sModel.getUnfilteredDevices().deviceWithName("Console");
    }

    /**
     * Index into the components of Console's conmon model; the tests read the baseboard at 5, the
     * HA remote at 10, the Avid configuration at 17 and the codec at 19.
     */
    private static IConmonModel.IComponent component(int index) {
        return ((IConmonModel) console().getModel(1)).componentAtIndex(index);
    }

    /** The tab of the device window that is (or holds) a component of the type, once it shows. */
    private static <T extends Component> T tab(Class<T> type) throws Exception {
        // Tabs appear as the device reports its hardware, so this polls until some tab holds the
        // type; find then runs again on the event dispatch thread to return the component.
        awaitTrue(() -> {
            JTabbedPane tabs = find(sFrame.getContentPane(), JTabbedPane.class, t -> true);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (find(tabs.getComponentAt(i), type, c -> true) != null) {
                    return true;
                }
            }
            return false;
        });
        return onEdt(() -> find(sFrame.getContentPane(), type, c -> true));
    }

    /** Makes a change on a tab that asks first, and answers Yes. */
    private static void changeAndConfirm(Runnable change) throws Exception {
        // The change is posted with invokeLater so that this thread stays free to wait for the
        // confirmation and answer it.
        EventQueue.invokeLater(change);
        // Waits for any showing dialog with a Yes button; the click then goes to the first showing
        // dialog found.
        awaitTrue(() -> showing(JDialog.class, d -> find(d, JButton.class, b -> "Yes".equals(b.getText())) != null) != null);
        onEdt(() -> {
            find(showing(JDialog.class, d -> true), JButton.class, b -> "Yes".equals(b.getText())).doClick();
            return null;
        });
    }

    @Test
    void devicesOwnPluginGetsItsTabWithThePageFromThePluginFolder() throws Exception {
        PluginPane plugin = tab(PluginPane.class);
        // The id comes from the plugins entry in the file.
        assertEquals("levels", onEdt(plugin::getPluginId));
        // The title comes from the loaded page, so it is awaited.
        awaitTrue(() -> "Levels".equals(plugin.getTitle()));
    }

    @Test
    void haRemoteTabShowsTheBridgeModeAndSetsAnother() throws Exception {
        HaRemotePane pane = tab(HaRemotePane.class);
        JRadioButton[] buttons = field(pane, "mButtons");
        // the rows are modes 2, 3, 4 and 1; the file's mode is 3
        awaitTrue(() -> buttons[1].isSelected() && buttons[2].isEnabled());
        onEdt(() -> {
            buttons[2].doClick();
            return null;
        });
        // buttons[2] is mode 4; the test passes once the model reports 4 and that radio button is
        // selected.
        awaitTrue(() -> ((IConmonModel.IHaRemote) component(10)).getBridgeMode() == 4 && buttons[2].isSelected());
    }

    @Test
    void baseboardTabShowsTheBoardAndSetsTheDigitalInput() throws Exception {
        EdkBoardPane pane = tab(EdkBoardPane.class);
        JRadioButton[] inputs = field(pane, "mDigitalInputButtons");
        // the rows are AES (2), S/PDIF (1) and TOSLINK (3); the file's input is AES
        awaitTrue(() -> inputs[0].isSelected() && inputs[2].isEnabled());
        // The file's padding of 12 reaches the model unchanged.
        assertEquals(12, (int) onEdt(() -> ((IConmonModel.IEdkBoard) component(5)).getOutputPadding()));
        onEdt(() -> {
            inputs[2].doClick();
            return null;
        });
        // inputs[2] is TOSLINK, so the model must report digital input 3.
        awaitTrue(() -> ((IConmonModel.IEdkBoard) component(5)).getDigitalInput() == 3 && inputs[2].isSelected());
    }

    @Test
    void controlsTabShowsEachChannelsLevelAndSetsOne() throws Exception {
        DeviceCodecControlPane pane = tab(DeviceCodecControlPane.class);
        // The combo box for channel 2 is the one whose identifier property is 1, so the
        // identifiers count channels from 0.
        @SuppressWarnings("unchecked")
        JComboBox<DeviceCodecControlPane.ComboBoxItem<Byte>> channel2 = onEdt(() -> find(pane, JComboBox.class,
            c -> Integer.valueOf(1).equals(c.getClientProperty("identifier"))));
        // input sensitivity 3 is +0dBu
        assertEquals("+0dBu", onEdt(() -> channel2.getSelectedItem().toString()));
        // -10dBV is picked by its label. The assertion below expects value 5 at index 1 of the
        // codec parameter of type 1, which is channel 2's place; the file put 3 there.
        changeAndConfirm(() -> {
            for (int i = 0; i < channel2.getItemCount(); i++) {
                if ("-10dBV".equals(channel2.getItemAt(i).getLabel())) {
                    channel2.setSelectedIndex(i);
                }
            }
        });
        awaitTrue(() -> ((IConmonModel.ICodec) component(19)).getParamOfType((byte) 1).getValueArray()[1] == 5);
    }

    @Test
    void manufacturerTabShowsTheCardConfigurationAndBypassesItsSrc() throws Exception {
        AvidDanteConfigPane pane = tab(AvidDanteConfigPane.class);
        JComboBox<?> config = field(pane, "mRenderComboBoxCardConfig");
        JToggleButton src = field(pane, "mSrcBypass");
        // The file's card configuration 1 is expected to show as INPUT_OUTPUT, with the bypass
        // button enabled.
        awaitTrue(() -> AvidDanteConfigPane.INPUT_OUTPUT.equals(config.getSelectedItem()) && src.isEnabled());
        changeAndConfirm(src::doClick);
        // The bypass goes from the file's 0 to 2, and the button's label changes to BYPASSED.
        awaitTrue(() -> ((IConmonModel.IAvidDanteConfig) component(17)).getCardSrcBypass() == 2
            && "BYPASSED".equals(src.getText()));
        assertTrue(onEdt(src::isSelected));
    }
}

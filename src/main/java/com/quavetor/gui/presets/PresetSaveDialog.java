/*
 * Provides a dialog for choosing which devices and which preset elements to save. Selecting
 * devices in the list recomputes the elements those devices offer through PresetUtils and enables
 * only those checkboxes. The ticked boxes are then intersected with that set to give
 * mSelectedElements, and Save is enabled only while this intersection is non-empty. The elements
 * pane appears only while the Advanced toggle is on, and the dialog widens or narrows to fit it.
 * localise must supply a bundle before the dialog shows any text, and it also fixes the minimum
 * size.
 */
package com.quavetor.gui.presets;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.dante.DevicesListPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.presets.PresetUtils;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.BitSet;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PresetSaveDialog extends OptionsDialog implements IObserver, ListSelectionListener, ILocalisable {
    private static final long serialVersionUID = 1L;

    public static final String ACTION_ADVANCED = "Advanced";

    private DevicesListPane mDevicesPane;
    private PresetElementsPane mElementsPane;

    private JPanel mDevicesPanel;
    private JPanel mElementsPanel;

    /**
     * Null until setDevices or a list selection fills it in.
     */
    private IDevice mSelectedDevices[];
    /**
     * Elements offered by the selected devices, refilled in place by updateAvailableElements.
     */
    private BitSet mAvailableElements;
    /**
     * The intersection of available and ticked elements, returned directly by getSelectedElements.
     */
    private BitSet mSelectedElements;

    private ResourceBundle mBundle;

    private final class ListCellRendererImpl implements ListCellRenderer<IDevice> {
        private DefaultListCellRenderer mDelegate = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList<? extends IDevice> list, IDevice value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // Renders the device name rather than the device object, and returns the same delegate
            // component for every cell.
            mDelegate.getListCellRendererComponent(list, value.getName(), index, isSelected, cellHasFocus);
            return mDelegate;
        }
    }

    /**
     * The action command strings are what actionPerformed compares and setButtonEnabled refers to,
     * so renaming one means changing both.
     */
    private ButtonInfo buttons[] = {
            ButtonInfo.createButton("Save", "preset.main.saveDialog.pane.action.save.label.title", null),
            ButtonInfo.createButton("Cancel", "preset.main.saveDialog.pane.action.cancel.label.title", null),
            ButtonInfo.createToggleButton(ACTION_ADVANCED, "preset.main.saveDialog.pane.action.advanced.label.title",
                    null) };

    private JLabel devicesTitle;
    private JLabel elementsTitle;

    public PresetSaveDialog(JFrame parent) {
        super(parent);

        // Starts with a null title. update() calls init again with the localised title once a
        // bundle arrives.
        init(true, null, buttons);

        mDevicesPane = new DevicesListPane(new ListCellRendererImpl());
        mDevicesPane.getList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mDevicesPane.getList().addListSelectionListener(this);
        mDevicesPane.mListScrollPane.setMinimumSize(new Dimension(200, 380));
        mDevicesPane.mListScrollPane.setPreferredSize(new Dimension(290, 390));
        mDevicesPane.mListScrollPane.setMaximumSize(new Dimension(330, 400));

        mElementsPane = new PresetElementsPane(false);
        // These ticks last only until setEnabledElements, which replaces them with the enabled
        // set.
        mElementsPane.setSelectedElementsAll(true);
        mElementsPane.addObserver(this);

        mSelectedDevices = null;
        mAvailableElements = new BitSet();
        mSelectedElements = new BitSet();

        // Devices panel.
        devicesTitle = new JLabel();
        devicesTitle.setHorizontalAlignment(SwingConstants.LEADING);
        devicesTitle.setBorder(new EmptyBorder(0, 0, 30, 0));
        devicesTitle.setForeground(UIManager.getColor("SavePresetTitle"));
        mDevicesPanel = new JPanel(new BorderLayout());
        mDevicesPanel.add(devicesTitle, BorderLayout.NORTH);
        mDevicesPanel.add(mDevicesPane, BorderLayout.CENTER);
        mDevicesPanel.setBorder(new EmptyBorder(32, 32, 27, 32));

        // Preset elements panel.
        elementsTitle = new JLabel();
        elementsTitle.setHorizontalAlignment(SwingConstants.LEADING);
        elementsTitle.setBorder(new EmptyBorder(0, 0, 30, 0));
        elementsTitle.setForeground(UIManager.getColor("SavePresetTitle"));
        mElementsPanel = new JPanel(new BorderLayout());
        mElementsPanel.add(elementsTitle, BorderLayout.NORTH);
        mElementsPanel.add(mElementsPane, BorderLayout.CENTER);
        mElementsPanel.setBorder(new EmptyBorder(32, 8, 27, 32));

        // Only the devices panel is shown at first. The elements panel is added when Advanced is
        // toggled on.
        getContentPane().add(mDevicesPanel, BorderLayout.CENTER);

        // mSelectedElements is still empty here, so Save starts disabled.
        updateOkButton();
    }

    private void update() {
        init(true, ResourceBundleUtils.getString(mBundle, "presetSaveDialog.title"), buttons, mBundle);
        devicesTitle.setText("1. " + ResourceBundleUtils.getString(mBundle, "presetSaveDialog.devices.title"));
        elementsTitle.setText("2. " + ResourceBundleUtils.getString(mBundle, "presetSaveDialog.elements.title"));
        mElementsPane.localise(mBundle);
        mDevicesPane.localise(mBundle);
    }

    public void setDevices(IDevices devices) {
        mDevicesPane.setDevices(devices);
        // Reads back the selection the devices pane holds after new devices are loaded.
        mSelectedDevices = mDevicesPane.getSelectedDevices();
        updateAvailableElements();
        updateOkButton();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        super.actionPerformed(ae);
        if (ae.getActionCommand() == "Save") {
            setVisible(false);
        } else if (ae.getActionCommand() == "Cancel") {
            setVisible(false);
        } else if (ae.getActionCommand() == ACTION_ADVANCED) {
            if (((JToggleButton) ae.getSource()).isSelected()) {
                Dimension elementSize = mElementsPanel.getPreferredSize();
                Dimension size = getSize();
                getContentPane().add(mElementsPanel, BorderLayout.EAST);
                // The 24 px matches the devices panel's right border shrinking from 32 to 8 at the
                // next step. For example, an elements panel preferred width of 300 widens the
                // dialog by 276.
                size.width += elementSize.width - 24;
                setSize(size);
                mDevicesPanel.setBorder(new EmptyBorder(32, 32, 27, 8));
            } else {
                // Uses the panel's actual laid-out width, so closing undoes whatever width it
                // occupied.
                Dimension elementSize = mElementsPanel.getSize();
                Dimension size = getSize();
                getContentPane().remove(mElementsPanel);
                size.width -= elementSize.width;
                setSize(size);
                mDevicesPanel.setBorder(new EmptyBorder(32, 32, 27, 32));
            }
        }
    }

    public IDevice[] getSelectedDevices() {
        // May be null if no devices have been set or selected.
        return mSelectedDevices;
    }

    public BitSet getSelectedElements() {
        // Returns the field itself, so later selection changes show through to callers.
        return mSelectedElements;
    }

    private void updateAvailableElements() {
        mAvailableElements.clear();
        if (mSelectedDevices != null) {
            // With no selection the set stays empty, and every checkbox is disabled and unticked.
            PresetUtils.getPresetElements(mSelectedDevices, mAvailableElements);
        }
        mElementsPane.setEnabledElements(mAvailableElements);
    }

    private void updateSelectedElements() {
        BitSet selected = mElementsPane.getSelectedElements();
        mSelectedElements.clear();
        // Copying available and then and-ing gives the intersection. For example, available
        // {1,2,5} with ticked {2,5,7} gives {2,5}.
        mSelectedElements.or(mAvailableElements);
        mSelectedElements.and(selected);
    }

    private void updateOkButton() {
        setButtonEnabled("Save", mSelectedElements.cardinality() > 0);
    }

    @Override
    public void update(IObservable o, Object arg) {
        // Called when the elements pane notifies its observers after a checkbox, All or None
        // changes ticks.
        updateSelectedElements();
        updateOkButton();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Available elements must be recomputed before selected ones, because setEnabledElements
        // resets the ticks and the intersection reads mAvailableElements.
        mSelectedDevices = mDevicesPane.getSelectedDevices();
        updateAvailableElements();
        updateSelectedElements();
        updateOkButton();
    }

    @Override
    public void localise(ResourceBundle bundle) {
        if (mBundle != bundle) {
            mBundle = bundle;
            update();
            // Update preferred and minimum size.
            getContentPane().add(mElementsPanel, BorderLayout.EAST);
            pack();
            Dimension sizeWithElements = getSize();
            getContentPane().remove(mElementsPanel);
            pack();
            Dimension sizeWithoutElements = getSize();
            setMinimumSize(new Dimension(sizeWithoutElements.width, sizeWithElements.height));
        }
    }
}

/*
 * Swing pane that shows a device's switch VLAN choice or its switch redundancy mode, depending on
 * what the device's version info reports. The DeviceObserver callbacks and the public entry points
 * (setDevice, setLockStatus, onDomainUpdate, localise) all lead to updatePane. updatePane reads
 * the conmon model, fills the labels and the combo box, and enables the combo only when the device
 * is unlocked and the domain allows the change. A selection by the user reaches actionPerformed,
 * which asks for confirmation and sends the new value through the controller. The shared
 * mIgnoreChanges flag keeps updatePane's own selection changes from being treated as user
 * requests.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.conmon.model.IConmonModel.IInterfaces;
import com.quavetor.conmon.model.IConmonModel.ISwitchVlan;
import com.quavetor.conmon.model.IConmonModel.ISwitchVlan.ISwitchVlanConfig;
import com.quavetor.conmon.model.IConmonModel.IVersions;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A {@link JComponent} to display the appropriate switch configuration, either
 * Redundancy or VLAN, based on the capabilities of the version of Dante in the
 * current device. The current value of the setting is displayed, and the
 * available options are offered in a combo box. The actual change of the
 * setting is not typically effective until the switch reboots.
 */
public class SwitchConfigPane extends JComponent implements IDanteConstants, IConmonConstants, ActionListener,
        IDialogConstants, ILocalisable {
    private static final long serialVersionUID = 1L;

    private IConmonController mConmonController;
    private ISwingApplication mSwingApplication;

    private DeviceObserver mDeviceObserver;

    /**
     * Holds the names of the device's VLAN configurations. It is rebuilt by updateVlanModel only
     * when those names change.
     */
    private DefaultComboBoxModel mVlanModel;
    /**
     * Always holds two entries: index 0 is the "switched" string and index 1 is the "redundant"
     * string. actionPerformed relies on this order.
     */
    private DefaultComboBoxModel mRedundancyModel;

    private JLabel mCurrentLabel;
    private JLabel mCurrentValue;
    private JLabel mAvailableLabel;
    private JComboBox mAvailableValues;
    private JLabel mDescription;

    /**
     * Set true for the whole of updatePane, so that the action events fired by setModel and
     * setSelectedItem there are ignored by actionPerformed.
     */
    private boolean mIgnoreChanges;
    /**
     * Recomputed on each updatePane; true only when the device's versions report switch VLAN
     * support.
     */
    private boolean mIsSwitchVlan;
    /**
     * Cached domain capabilities, refreshed in the constructor, in onDomainUpdate and again inside
     * updatePane before they decide whether the combo is enabled.
     */
    private boolean mIsLocked;

    private IDanteDomainHandler mDomainHandler;
    private boolean mCanConfigureDanteRedundancy;
    private boolean mCanConfigureSwithVLAN;

    /**
     * Null until localise is first called with a non-null bundle; every displayed string is looked
     * up through it.
     */
    private ResourceBundle mBundle;

    // Represent the decoration associated with this component.
    private RoundedPanelDecorator mDecoratedPane;

    /**
     * An {@link AbstractDeviceObserver} for tracking conmon-related changes to
     * the device.
     */
    class DeviceObserver extends AbstractDeviceObserver {

        /**
         * Default constructor.
         */
        public DeviceObserver() {
            // Passes 1 to the base observer, the same value actionPerformed later uses with
            // getFeatureModel.
            super(1);
        }

        /**
         * Refreshes only for the three component types listed; updates to any other component of
         * the feature are ignored.
         */
        @Override
        protected void onComponentUpdated(int featureId, int componentType) {
            // Versions, interfaces and switch VLAN components
            if (componentType == 0 ||
                    componentType == 1 ||
                    componentType == 9) {
                updatePane();
            }
        }

        /**
         * A feature model appearing or disappearing changes what updatePane can read, so the pane
         * is rebuilt in both cases.
         */
        @Override
        protected void onFeatureModelAdded(int featureId) {
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int featureId) {
            updatePane();
        }

    }

    /**
     * Construct a new instance.
     * 
     * @param conmonController
     *            The conmon-specific controller that issues commands to devices
     *            in answer to user requests.
     * @param swingApplication
     *            Coordinates GUI-specific activities.
     * @param domainHandler
     *            Provides the capabilities of the active domain.
     */
    public SwitchConfigPane(IConmonController conmonController, ISwingApplication swingApplication,
            IDanteDomainHandler domainHandler) {

        mConmonController = conmonController;
        mSwingApplication = swingApplication;
        mDeviceObserver = new DeviceObserver();
        mDomainHandler = domainHandler;
        // The capabilities are sampled once here, and onDomainUpdate compares later values against
        // these cached ones.
        mCanConfigureDanteRedundancy = mDomainHandler.getActiveDomainCapabilities().canSetInterfaceRedundancy();
        mCanConfigureSwithVLAN = mDomainHandler.getActiveDomainCapabilities().canSetSwitchVlan();

        mVlanModel = new DefaultComboBoxModel();
        mRedundancyModel = new DefaultComboBoxModel();
        // The combo starts on the redundancy model; updatePane swaps in the VLAN model when the
        // device supports switch VLAN.
        mAvailableValues = new JComboBox(mRedundancyModel);
        prepareComboboxOptions();

        mDescription = new JLabel();
        mDescription.setHorizontalAlignment(SwingConstants.CENTER);
        mCurrentLabel = new JLabel();
        mCurrentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        mAvailableLabel = new JLabel();
        mAvailableLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        mCurrentValue = new JLabel();

        // Layout must come before updatePane, because updatePane ends with updateTitle, which
        // writes to mDecoratedPane, and that panel is only created in layoutComponents.
        layoutComponents();
        updatePane();
    }

    /* Lay out all the elements dynamically. */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        JPanel layoutPanel = new JPanel();
        layoutPanel.setOpaque(false);

        GroupLayout layout = new GroupLayout(layoutPanel);
        layoutPanel.setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Gives the current-value label and the combo box the same width, so the two value columns
        // line up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { mCurrentValue, mAvailableValues });

        // Flexible gaps on both sides, with no upper limit, centre the label/value block and the
        // description horizontally.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(
                        layout.createParallelGroup(Alignment.CENTER)
                                .addGroup(
                                        layout.createSequentialGroup()
                                                .addGroup(
                                                        layout.createParallelGroup(Alignment.TRAILING)
                                                                .addComponent(mCurrentLabel)
                                                                .addComponent(mAvailableLabel))
                                                .addGroup(
                                                        layout.createParallelGroup(Alignment.LEADING)
                                                                .addComponent(mCurrentValue)
                                                                .addComponent(mAvailableValues))).addComponent(mDescription))
                .addGap(0, 0, Short.MAX_VALUE));

        // Rows are stacked top to bottom: current label and value, then available label and combo,
        // then the description.
        layout.setVerticalGroup(layout
                .createSequentialGroup()
                .addGroup(
                        layout.createParallelGroup(Alignment.BASELINE).addComponent(mCurrentLabel)
                                .addComponent(mCurrentValue))
                .addGroup(
                        layout.createParallelGroup(Alignment.BASELINE).addComponent(mAvailableLabel)
                                .addComponent(mAvailableValues)).addComponent(mDescription));

        // The rounded decorator wraps the whole grid, and updateTitle later puts the VLAN or
        // redundancy title on it.
        mDecoratedPane = new RoundedPanelDecorator(layoutPanel);
        add(mDecoratedPane, BorderLayout.CENTER);

    }

    /**
     * Removing the listener first stops the model changes here from reaching actionPerformed; it
     * is added back at the end.
     */
    private void prepareComboboxOptions() {
        mAvailableValues.removeActionListener(this);
        mRedundancyModel.removeAllElements();
        mRedundancyModel.addElement(getRedundancyValueString(false));
        mRedundancyModel.addElement(getRedundancyValueString(true));
        // Element 1 is used as the prototype, which sizes the combo box from that string rather
        // than from its current content.
        mAvailableValues.setPrototypeDisplayValue(mRedundancyModel.getElementAt(1));
        mAvailableValues.addActionListener(this);
    }

    /**
     * Notify the application of the device whose configuration the pane should
     * display.
     * 
     * @param device
     *            The associated device.
     */
    public void setDevice(IDevice device) {
        // The observer now tracks the new device, and its callbacks will refresh the pane from
        // then on; the explicit refresh here shows the new device at once.
        mDeviceObserver.setDevice(device);
        updatePane();
    }

    /**
     * Indicate the current controlling status of the device. If locked the user
     * cannot execute certain action such as changing the switch.
     * 
     * @param isLocked
     *            True if the device is locked.
     */
    public void setLockStatus(boolean isLocked) {
        // Locking only affects whether the combo is enabled, which updatePane recomputes.
        mIsLocked = isLocked;
        updatePane();
    }

    /**
     * Each capability is compared with its cached value, and the pane is refreshed only when one
     * of them changed. A change to both capabilities leads to two refreshes.
     */
    public void onDomainUpdate() {
        if (mCanConfigureDanteRedundancy != mDomainHandler.getActiveDomainCapabilities().canSetInterfaceRedundancy()) {
            mCanConfigureDanteRedundancy = mDomainHandler.getActiveDomainCapabilities().canSetInterfaceRedundancy();
            updatePane();
        }
        if (mCanConfigureSwithVLAN != mDomainHandler.getActiveDomainCapabilities().canSetSwitchVlan()) {
            mCanConfigureSwithVLAN = mDomainHandler.getActiveDomainCapabilities().canSetSwitchVlan();
            updatePane();
        }
    }

    /**
     * Get the redundancy value corresponding to a Boolean value. This is used
     * to construct the current and available values in the pane.
     */
    private String getRedundancyValueString(boolean b) {
        return b ? ResourceBundleUtils.getString(mBundle, "switchConfigPane.redundant")
                : ResourceBundleUtils.getString(mBundle, "switchConfigPane.switched");
    }

    /**
     * Maps a VLAN id to its configuration name, or to the literal "UNKNOWN" when no configuration
     * has that id.
     */
    private String getVlanValueString(int id, ISwitchVlan switchVlan) {
        ISwitchVlanConfig config = switchVlan.configWithId(id);
        if (config == null) {
            return "UNKNOWN";
        } else {
            return config.getName();
        }
    }

    /**
     * Reverse of getVlanValueString: does a linear search by name and returns the first matching
     * id, or 0 when no configuration has that name.
     */
    private int getVlanId(String name, ISwitchVlan switchVlan) {
        for (int i = 0; i < switchVlan.numConfigs(); i++) {
            ISwitchVlanConfig config = switchVlan.configAtIndex(i);
            if (config.getName().equals(name)) {
                return config.getId();
            }
        }
        return 0;
    }

    /**
     * Compares the new names with the model entry by entry. For example, ["A","B"] against a model
     * holding ["A","C"] fails at index 1 and triggers a rebuild, while an identical list leaves
     * the model and its selection untouched.
     */
    private void updateVlanModel(String[] options) {
        boolean ok = true;
        if (mVlanModel.getSize() == options.length) {
            for (int i = 0; i < options.length; ++i) {
                if (!options[i].equals(mVlanModel.getElementAt(i))) {
                    ok = false;
                    break;
                }
            }
        } else {
            ok = false;
        }
        if (!ok) {
            mVlanModel.removeAllElements();
            for (int i = 0; i < options.length; ++i) {
                mVlanModel.addElement(options[i]);
            }
        }
    }

    /**
     * Runs at the end of every updatePane, so the title follows whichever mode was just chosen.
     */
    private void updateTitle() {
        if (mIsSwitchVlan) {
            mDecoratedPane.addTitle(ResourceBundleUtils.getString(mBundle, "switchConfigPane.wrapper.switch.title"));
        } else {
            mDecoratedPane
                    .addTitle(ResourceBundleUtils.getString(mBundle, "switchConfigPane.wrapper.redundancy.title"));
        }
    }

    private void updatePane() {
        // Obtain the current version and interfaces info, attempt to give the
        // user some information if there is no device selected.
        IDevice device = mDeviceObserver.getDevice();
        IConmonModel conmonModel = null;
        IVersions versions = null;
        IInterfaces interfaces = null;
        ISwitchVlan switchVlan = null;

        // From here until the end of the method, selection and model changes on the combo must not
        // be taken as user requests.
        mIgnoreChanges = true;

        String description = "";
        String current = "";
        // Stays null unless a pending reboot value is known; passing null to setSelectedItem at
        // the end leaves the combo with no selection.
        String reboot = null;
        // Enabled only by the VLAN and redundancy branches below, and only when the device is
        // unlocked and the domain allows the change.
        boolean enabled = false;
        mIsSwitchVlan = false;

        // Device type decides whether the conmon model is read at all. The four types listed below
        // skip it and show one fixed description.
        int deviceType = DeviceUtils.getDeviceType(device);
        // These device types only get a fixed description.
        if (deviceType == 3
                || deviceType == 4
                || deviceType == 2
                || deviceType == 6) {
            description = ResourceBundleUtils.getString(mBundle, "switchConfigPane.update.description.part1");
        } else {

            conmonModel = (device != null) ? (IConmonModel) (device.getModel(FEATURE_CONMON)) : null;
            if (conmonModel != null) {
                versions = (IVersions) (conmonModel.componentAtIndex(COMPONENT_VERSIONS));
                interfaces = (IInterfaces) (conmonModel.componentAtIndex(COMPONENT_INTERFACES));
                switchVlan = (ISwitchVlan) (conmonModel.componentAtIndex(COMPONENT_SWITCH_VLAN));
            }

            // With no device, every value stays at its default: empty texts, a disabled combo and
            // redundancy mode.
            if (device != null) {
                // If we have version info, we can update the current section.
                if (versions != null) {
                    if (versions.hasSwitchVlan()) {

                        mIsSwitchVlan = true;

                        if (switchVlan != null) {
                            // The current id is the VLAN in effect now, and the reboot id is the
                            // one that takes effect after the next reboot.
                            int currentId = switchVlan.getCurrentId();
                            int rebootId = switchVlan.getRebootId();

                            String[] values = new String[switchVlan.numConfigs()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = switchVlan.configAtIndex(i).getName();
                            }
                            updateVlanModel(values);

                            // Example: current id 2 maps to the name of config 2, shown as the
                            // current value; reboot id 3 maps to its name, which becomes the
                            // selected item in the combo.
                            current = getVlanValueString(currentId, switchVlan);
                            reboot = getVlanValueString(rebootId, switchVlan);

                            mCanConfigureSwithVLAN = mDomainHandler.getActiveDomainCapabilities().canSetSwitchVlan();
                            if (!mIsLocked && mCanConfigureSwithVLAN) {
                                enabled = true;
                            }

                            // A pending change (current id differs from reboot id) takes
                            // precedence over the message that the domain forbids configuration.
                            if (currentId != rebootId) {
                                description = ResourceBundleUtils.getString(mBundle,
                                        "switchConfigPane.update.description.part2");
                            } else if (!mCanConfigureSwithVLAN) {
                                description = ResourceBundleUtils.getString(mBundle,
                                        "switchConfigPane.update.description.part3");
                            }
                        } else {
                            // Versions report VLAN support but the VLAN component is not yet
                            // available.
                            description = ResourceBundleUtils.getString(mBundle,
                                    "switchConfigPane.update.description.part4");
                        }
                    } else if (versions.hasSwitchRedundancy()) {
                        if (interfaces != null) {
                            current = getRedundancyValueString(interfaces.isSwitchRedundancy());

                            mCanConfigureDanteRedundancy = mDomainHandler.getActiveDomainCapabilities()
                                    .canSetInterfaceRedundancy();
                            // If the device is not locked and the domain allows
                            // it, the setting can be changed unless it is
                            // read-only.
                            if (!mIsLocked && mCanConfigureDanteRedundancy) {
                                // A read-only flag in the versions keeps the combo disabled even
                                // when the lock and domain checks pass.
                                enabled = !(versions.isReadOnlySwitchRedundancy());
                            }

                            // The pending reboot value is preselected only when the setting can be
                            // changed. Otherwise reboot stays null and the combo shows no
                            // selection.
                            if (enabled) {
                                reboot = getRedundancyValueString(interfaces.isSwitchRedundancyReboot());
                                // For example, switched now but redundant after reboot: the
                                // description explains that a reboot is still needed.
                                if (interfaces.isSwitchRedundancy() != interfaces.isSwitchRedundancyReboot()) {
                                    description = ResourceBundleUtils.getString(mBundle,
                                            "switchConfigPane.update.description.part5");
                                }
                            } else if (!mCanConfigureDanteRedundancy) {
                                description = ResourceBundleUtils.getString(mBundle,
                                        "switchConfigPane.update.description.part3");
                            }
                        } else {
                            description = ResourceBundleUtils.getString(mBundle,
                                    "switchConfigPane.update.description.part4");
                        }
                    } else {
                        // The versions report neither switch VLAN nor switch redundancy; the
                        // current value below is only inferred from the interfaces component.
                        description = ResourceBundleUtils.getString(mBundle,
                                "switchConfigPane.update.description.part6");

                        // The following provides some fall back info in
                        // the absence of other DDM indicators.
                        if (interfaces != null) {
                            int mode = interfaces.getMode();
                            // In mode 1 the device's own redundancy flag is shown. In any other
                            // mode, "redundant" is shown only when there are at least two
                            // interfaces; otherwise current stays empty.
                            if (mode == 1) {
                                current = getRedundancyValueString(interfaces.isSwitchRedundancy());
                            } else {
                                // if at least two interfaces are present, show
                                // 'redundant'
                                if (interfaces.numInterfaces() > 1) {
                                    current = getRedundancyValueString(true);
                                }
                            }
                        }
                    }
                } else {
                    // A device is present but its version info is not, so only an explanatory
                    // description is shown.
                    description = ResourceBundleUtils.getString(mBundle, "switchConfigPane.update.description.part7");
                }
            }
        }
        if (mIsSwitchVlan) {
            mAvailableValues.setModel(mVlanModel);
            // Clearing the prototype lets the combo size itself from the VLAN names rather than
            // from the redundancy string.
            mAvailableValues.setPrototypeDisplayValue(null);
        } else {
            // In redundancy mode the redundancy model is only installed when the setting can be
            // changed.
            if (enabled) {
                mAvailableValues.setModel(mRedundancyModel);
                mAvailableValues.setPrototypeDisplayValue(mRedundancyModel.getElementAt(1));
            }
        }

        // Display the labels.
        mCurrentValue.setText(current);
        mAvailableValues.setEnabled(enabled);
        // Runs while mIgnoreChanges is still true, so the resulting action event does not open a
        // confirmation dialog.
        mAvailableValues.setSelectedItem(reboot);
        // Device type 5 always gets its own description, overriding whatever the branches above
        // set.
        if (deviceType == 5) {
            description = ResourceBundleUtils.getString(mBundle, "switchConfigPane.update.description.part8");
        }
        // If the description has content, the top border adjust according to
        // the table layout.
        if (description.length() > 4) {
            mDescription.setBorder(new EmptyBorder(0, 0, 3, 0));
        } else if (description.length() <= 4) {
            mDescription.setBorder(new EmptyBorder(8, 0, 6, 0));
        }
        // Wrapping the text in an HTML table lets the JLabel wrap long descriptions over several
        // lines.
        mDescription.setText("<HTML><TABLE><TR><TD>" + description + "</TR></TD></TABLE></HTML>");

        mIgnoreChanges = false;
        updateTitle();
    }

    /**
     * Return whether the pane currently shows the switch VLAN setting.
     * 
     * @return True for switch VLAN, false for redundancy.
     */
    public boolean isSwitchVlan() {
        return mIsSwitchVlan;
    }

    /**
     * Handle a request to change the switch VLAN or redundancy setting in the
     * current device.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Events fired while updatePane is rebuilding the combo are not user choices, so they are
        // ignored.
        if (mIgnoreChanges) {
            return;
        }

        // Reads the model straight from the observer, so the dialog and command always refer to
        // the device currently tracked.
        IConmonModel conmonModel = (IConmonModel) (mDeviceObserver.getFeatureModel(1));
        if (conmonModel == null) {
            assert false;
            return;
        }

        String deviceName = conmonModel.getDevice().getName();

        IVersions versions = conmonModel.getVersions();
        if (versions == null) {
            return;
        }

        // Prompt the user for confirmation.
        StringBuilder sbHtml = new StringBuilder();

        if (versions.hasSwitchVlan()) {
            ISwitchVlan switchVlan = (ISwitchVlan) (conmonModel.componentAtIndex(COMPONENT_SWITCH_VLAN));
            int currentId = switchVlan.getCurrentId();
            String currentName = getVlanValueString(currentId, switchVlan);
            String rebootName = (String) mAvailableValues.getSelectedItem();

            // getSelectedItem returns null when the combo has no selection, so nothing is sent in
            // that case.
            if (currentName == null || rebootName == null) {
                return;
            }

            int rebootId = getVlanId(rebootName, switchVlan);
            // Choosing the VLAN that is already current is sent without confirmation, for example
            // to cancel a pending change to another VLAN.
            if (currentName.equals(rebootName)) {
                // Selecting the current VLAN needs no confirmation.
                mConmonController.setSwitchVlan(deviceName, rebootId);
            } else {
                sbHtml = new StringBuilder();
                sbHtml.append("<HTML>")
                        .append(MessageFormat.format(
                                ResourceBundleUtils.getString(mBundle, "switchConfigPane.action.description.part1"),
                                deviceName, currentName, rebootName)).append("</HTML>");
                // The popup is closed before the modal dialog opens so that it does not stay
                // visible over the dialog.
                mAvailableValues.hidePopup();
                if (mSwingApplication.getDialogs().queryYesNo(this, "Dante Controller",
                        sbHtml.toString())) {
                    mConmonController.setSwitchVlan(deviceName, rebootId);
                } else {
                    // Revert the selection.
                    mAvailableValues.setSelectedItem(getVlanValueString(switchVlan.getRebootId(), switchVlan));
                }
            }
        } else {
            IInterfaces interfaces = (IInterfaces) (conmonModel.componentAtIndex(COMPONENT_INTERFACES));
            if (interfaces == null) {
                assert false;
                return;
            }

            boolean oldValue = interfaces.isSwitchRedundancyReboot();
            // Relies on the order set in prepareComboboxOptions: index 1 is "redundant", so a
            // selection at index 1 gives true.
            boolean newValue = mAvailableValues.getSelectedIndex() == 1;
            // Selecting the value that is already pending for reboot needs no command. This also
            // ends the extra event fired by reverting the selection below.
            if (oldValue == newValue) {
                return;
            }

            sbHtml.setLength(0);
            sbHtml.append("<HTML>")
                    .append(MessageFormat.format(
                            ResourceBundleUtils.getString(mBundle, "switchConfigPane.action.description.part2"),
                            deviceName, getRedundancyValueString(oldValue), getRedundancyValueString(newValue)))
                    .append("</HTML>");
            mAvailableValues.hidePopup();
            if (mSwingApplication.getDialogs().queryYesNo(this, "Dante Controller",
                    sbHtml.toString())) {
                mConmonController.setSwitchRedundancy(deviceName, newValue);
            } else {
                // Revert the selection.
                mAvailableValues.setSelectedItem(getRedundancyValueString(oldValue));
            }
        }
    }

    /**
     * @see com.quavetor.gui.i18n.ILocalisable#localise(java.util.ResourceBundle)
     */
    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored, so the pane keeps its previous strings.
        if (bundle != null) {
            mBundle = bundle;
            // A space is appended to each label so that it keeps a gap before the value column.
            mCurrentLabel.setText(ResourceBundleUtils.getString(mBundle, "switchConfigPane.current.label.title") + " ");
            mAvailableLabel.setText(ResourceBundleUtils.getString(mBundle, "switchConfigPane.available.label.title")
                    + " ");

            // The redundancy entries are rebuilt in the new language before the refresh, so that
            // updatePane's lookups and selections use the new strings.
            prepareComboboxOptions();
            updatePane();
        }
    }
}

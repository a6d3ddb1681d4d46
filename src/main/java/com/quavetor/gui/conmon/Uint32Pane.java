/*
 * Shows one unsigned 32-bit setting from a device's conmon model as a labelled combo box with a
 * description line, and lets the user pick a new value after a yes/no confirmation. A
 * DeviceObserver watches the attached device and calls updatePane when relevant components or
 * feature models change; setDevice, setLockStatus and localise also call it. updatePane rebuilds
 * the combo's Long entries and the description text from the component's update mode, its
 * available values, AES67/ST2110 interop state, domain membership and device type. While it does
 * so, mIgnoreChanges is raised so that its own selection changes never reach actionPerformed.
 * actionPerformed compares the chosen value with the current or pending-reboot value, asks for
 * confirmation, then either passes the value to the subclass's setValue or restores the old
 * selection. Subclasses supply value formatting, support checks, domain permission and the actual
 * write, and all texts come from mBundle, which only localise sets.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A component for selecting from a set of 32 bit unsigned integer options.
 *
 */
public abstract class Uint32Pane extends JComponent
        implements
            IDanteConstants,
            IConmonConstants,
            ActionListener,
            IDialogConstants,
            ILocalisable {
    private static final long serialVersionUID = 1L;
    /**
     * Sample rates kept by isSupportedInteropSamplerate; in AES67 or ST2110 interop mode, the rate
     * list of an ad hoc device for component 3 is cut down to these values.
     */
    private static final long[] INTEROP_MODE_SUPPORTED_SAMPLERATES = { 48000, 96000 };

    // Instance variables:

    private ISwingApplication mSwingApplication;
    /**
     * Index of the IUint32 component within the conmon model that this pane shows and edits. It
     * also selects the special cases for 3 and 7 and filters observer updates. It must be set
     * before mDeviceObserver is built, because the observer's constructor reads it.
     */
    private int mComponent;

    /**
     * Name used in the titles, descriptions and confirmation text, lower-cased for most messages;
     * a null name becomes an empty string in valueNameWithSpace in updatePane.
     */
    private String mValueName;

    private DeviceObserver mDeviceObserver;

    /**
     * Backing model of the combo box; updatePane clears and refills it with Long values, and both
     * the renderer and actionPerformed rely on the items being Long.
     */
    private DefaultComboBoxModel mValuesModel;
    /**
     * mTitleTwin holds the bare value name and mTitle the same text with a trailing colon; only
     * setValueName fills them.
     */
    public JLabel mTitle, mTitleTwin;
    /**
     * Filled by updatePane with the current-selection caption and value for update mode 1, and
     * blanked with a single space in the other branches.
     */
    private JLabel mCurrentLabel;
    private JLabel mCurrentValue;
    protected JComboBox mAvailableValues;
    protected JLabel mDescription;

    protected JPanel mContainer;

    /**
     * mIgnoreChanges is true while updatePane rebuilds the model, so actionPerformed drops the
     * action events fired by removeAllElements and setSelectedItem. mIsLocked makes updatePane
     * select the current value without setting enabled, so the combo stays disabled.
     */
    private boolean mIgnoreChanges, mIsLocked;

    /**
     * Set only through localise; every description and dialog string is looked up from it.
     */
    protected ResourceBundle mBundle;

    // Constructor:

    public Uint32Pane(ISwingApplication swingApplication, int component, String valueName, String prototypeString, boolean centered) {
        mSwingApplication = swingApplication;
        // Assigned before the observer is created, because DeviceObserver's constructor reads
        // mComponent.
        mComponent = component;
        mValueName = valueName;

        mDeviceObserver = new DeviceObserver();

        mCurrentValue = new JLabel();

        mValuesModel = new DefaultComboBoxModel();
        mAvailableValues = new JComboBox(mValuesModel);
        // The renderer turns Long items into display text through getValueString.
        mAvailableValues.setRenderer(new CellRenderer());
        mAvailableValues.addActionListener(this);
        // The prototype is a String, and the renderer passes String values through unchanged, so
        // sizing does not go through getValueString.
        mAvailableValues.setPrototypeDisplayValue(prototypeString);

        mTitle = new JLabel();
        mTitle.setHorizontalAlignment(SwingConstants.TRAILING);

        mDescription = new JLabel();
        mDescription.setHorizontalAlignment(SwingConstants.CENTER);
        mDescription.setFont(mDescription.getFont().deriveFont(14.0F));

        mTitleTwin = new JLabel();

        mCurrentLabel = new JLabel();
        mCurrentLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        // Only mTitle, the combo and mDescription are placed here; centered is passed on to the
        // layout helper.
        Layouts.layoutAsLabelledComboBox(this, mTitle, mAvailableValues, mDescription, centered);
        // Fills the pane before any setDevice call, so it starts in its device-neutral state.
        updatePane();
    }

    /**
     * Returns the display name of the specified value.
     */
    public abstract String getValueString(long value);

    /**
     * Sets the value of this component to the specified value.
     */
    public abstract void setValue(String deviceName, long value);

    /**
     * Returns whether this value is supported by the specified device type
     * <code>deviceId</code> and <code>versions</code>.
     */
    public abstract boolean isSupported(int deviceId, IConmonModel.IVersions versions);

    /**
     * Returns whether the IUint32 component of this pane can be settable by the
     * administrator.
     */
    public abstract boolean canSetInDomain();

    /**
     * Returns whether the IUint32 component of this pane is enabled.
     * <p>
     * The default implementation returns true.
     */
    public boolean isComponentEnabled(IConmonModel.IUint32 component) {
        // An override returning false makes updatePane show only the current value as the
        // description, add no items and leave the combo disabled.
        return true;
    }

    /**
     * Returns whether the result of getValueString applies to DVS only.
     */
    public boolean isDvsAware() {
        // When this returns true, a device of type 2 gets the dvsConfiguration description in
        // updatePane instead of falling through to the default case.
        return false;
    }

    /**
     * Null-safe overload: the renderer can be handed a null item, for example when nothing is
     * selected, and this returns null text instead of unboxing it.
     */
    private String getValueString(Long value) {
        if (value == null)
            return null;
        return getValueString(value.longValue());
    }

    /**
     * Linear match against INTEROP_MODE_SUPPORTED_SAMPLERATES; for example, 96000 passes and 44100
     * does not.
     */
    private boolean isSupportedInteropSamplerate(long samplerate) {
        return Arrays.stream(
            INTEROP_MODE_SUPPORTED_SAMPLERATES)
            .anyMatch(srate -> srate == samplerate);
    }

    /**
     * Renders String items, such as the prototype display value, as they are, and every other item
     * as a Long formatted by getValueString.
     */
    class CellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof String) {
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }

            // Any item that is not a String is cast to Long, so an item of another type would
            // throw ClassCastException here.
            return super.getListCellRendererComponent(list, getValueString((Long) value), index, isSelected, cellHasFocus);
        }

    }

    /**
     * Keeps the pane in step with the attached device by calling updatePane on the model events it
     * filters.
     */
    class DeviceObserver extends AbstractDeviceObserver {

        public DeviceObserver() {
            // The first flag is true only when this pane shows component 3 or 7; what each flag
            // means is decided by AbstractDeviceObserver.
            super(new boolean[] { List.of(3, 7).contains(mComponent), true, false, false }, null);
        }

        @Override
        protected void onComponentUpdated(int component, int index) {
            // A refresh is triggered only by updates to indexes 0, 14 or this pane's own index
            // under component 1, or to index 5 under component 0; all others are ignored.
            if ((component == 1 && (index == 0 || index == 14 || index == mComponent))
                    || (component == 0 && index == 5)) {
                updatePane();
            }
        }

        @Override
        protected void onFeatureModelAdded(int component) {
            // The pane is rebuilt here because updatePane looks up the conmon model afresh from
            // the device on every call.
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int component) {
            updatePane();
        }
    }

    protected boolean mIsInteropEncoding = false;

    /**
     * Sets the device being represented by this view to <code>device</code>.
     * <p>
     * If <code>device</code> is null, a device-neutral set of UI elements are
     * displayed to reflect the lack of any device association.
     */
    public void setDevice(IDevice device) {
        // The observer holds the device; updatePane reads it back from the observer rather than
        // from this argument.
        mDeviceObserver.setDevice(device);
        updatePane();
    }

    public void setLockStatus(boolean isLocked) {
        // Locking keeps the combo disabled on the next rebuild, which this call triggers at once.
        mIsLocked = isLocked;
        updatePane();
    }

    /**
     * Rebuilds the combo contents, the enabled state and the description from scratch on each
     * call. descriptions collects message fragments that are split from resource strings on '|'
     * and joined with spaces at the end; a null or empty result hides the description label.
     */
    protected void updatePane() {
        String[] descriptions = null;
        
        IDevice device = mDeviceObserver.getDevice();
        // With no device or no conmon model, versions and uint32 stay null, and the device-level
        // branches below choose the text.
        IConmonModel conmonModel = device != null ? (IConmonModel) device.getModel(FEATURE_CONMON) : null;
        
        IConmonModel.IVersions versions = null;
        IConmonModel.IUint32 uint32 = null;
        // Raised before the model is cleared, since clearing and reselecting fire action events
        // that actionPerformed must ignore until the end of this method.
        mIgnoreChanges = true;
        if (conmonModel != null) {
            versions = (IConmonModel.IVersions) conmonModel.componentAtIndex(COMPONENT_VERSIONS);
            uint32 = (IConmonModel.IUint32) conmonModel.componentAtIndex(mComponent);
        }
        boolean enabled = false;
        mValuesModel.removeAllElements();
        int deviceType = DeviceUtils.getDeviceType(device);
        boolean isLegacyAes67ModeEnabled = DeviceUtils.isLegacyAes67ModeEnabled(device);
        // Enhanced means AES67 is on but not in its legacy form; isAes67EnabledInDomain below also
        // requires the device not to be ad hoc.
        boolean isEnhancedAes67ModeEnabled = DeviceUtils.isAes67ModeEnabled(device) && !isLegacyAes67ModeEnabled;
        boolean isSt2110ModeEnabled = DeviceUtils.isSt2110ModeEnabled(device);
        // A null device counts as not being in a managed domain.
        boolean isDeviceInManagedDomain = device != null ? !device.isAdhoc() : false;
        boolean isAes67EnabledInDomain = isDeviceInManagedDomain && DeviceUtils.isAes67ModeEnabled(device);

        // For example, "Sample Rate" becomes "sample rate " and null becomes empty, so the
        // unsupported message gets either the name plus a space or nothing.
        String valueNameWithSpace = mValueName != null
                ? mValueName.toLowerCase() + " "
                : "";
        if (uint32 != null && isSupported(deviceType, versions)) {
            // Branch choice: mode 0 goes to the read-only branch. Modes 1 and 2 also go there when
            // exactly one value is available, for example mode 2 with a single 48000 entry, and
            // otherwise to the editable branches. Any other mode gets the aes67enabled or
            // unsupported message.
            int updateMode = uint32.getUpdateMode();
            if (!isComponentEnabled(uint32)) {
                // No items are added, so the combo ends up disabled and shows only the formatted
                // current value as text.
                descriptions = new String[] {getValueString(uint32.getCurrent())};
            } else if (updateMode != 0 && ((updateMode != 2 && updateMode != 1) || uint32.numAvailable() != 1)) {
                // Update mode 2 applies a new value immediately, update mode 1 after a reboot
                if (updateMode == 2) {

                    // Mode 2 has no pending value, so the current-selection caption and value are
                    // blanked.
                    mCurrentLabel.setText(" ");
                    mCurrentValue.setText(" ");

                    // Add current value, disable selecting
                    if (mIsLocked) {
                        // The current value is selected, but no items are added and enabled stays
                        // false, so the combo shows that value disabled.
                        mValuesModel.setSelectedItem(uint32.getCurrent());
                    } else if (!canSetInDomain()) {
                        // Without domain permission the combo is likewise left disabled; component
                        // 7 gets the ddmCloud message and every other component the access-denied
                        // message.
                        mValuesModel.setSelectedItem(uint32.getCurrent());
                        if (mComponent == 7) {
                            descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.ddmCloud.unsupported.description.title")};
                        } else {
                            descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.accessdenied.description.title")};
                        }
                    } else if (uint32.numAvailable() > 0) {
                        // Only ad hoc devices have their rate list filtered; a device in a managed
                        // domain falls through to the last branch and lists every available value.
                        if (!isDeviceInManagedDomain && mComponent == 3) {
                            // Disable sample rates that are not supported in AES67 or ST2110 interop modes,
                            // respectively; and provide information in the description pane.
                            if (isEnhancedAes67ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRates.description.title"),
                                    "AES67")};
                            } else if (isSt2110ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRates.description.title"),
                                    "ST2110-30")};
                            }
                            // Without an interop mode every value is listed; with one, only
                            // supported rates remain, so available 44100, 48000 and 96000 become
                            // 48000 and 96000.
                            if (!isEnhancedAes67ModeEnabled && !isSt2110ModeEnabled) {
                                for (int i = 0; i < uint32.numAvailable(); ++i) {
                                    mValuesModel.addElement(uint32.availableAtIndex(i));
                                }
                            } else {
                                for (int i = 0; i < uint32.numAvailable(); ++i) {
                                    if (isSupportedInteropSamplerate(uint32.availableAtIndex(i))) {
                                        mValuesModel.addElement(uint32.availableAtIndex(i));
                                    }
                                }
                            }
                        } else if ((mComponent == 7) && (isEnhancedAes67ModeEnabled || isSt2110ModeEnabled)) {
                            // Disable pull-up when AES67 mode or ST2110 interop modes are enabled; and provide
                            // information in the description pane.
                            if (isEnhancedAes67ModeEnabled) {
                                // No values are added for component 7 in an interop mode, so the
                                // final enable check leaves the combo disabled even though enabled
                                // is set.
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRatePullup.description.title"),
                                    "AES67")};
                            } else if (isSt2110ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRatePullup.description.title"),
                                    "ST2110-30")};
                            }
                        } else {
                            for (int i = 0; i < uint32.numAvailable(); ++i) {
                                mValuesModel.addElement(uint32.availableAtIndex(i));
                            }
                        }

                        // The current value is selected even if filtering dropped it;
                        // DefaultComboBoxModel accepts a selection that is not in its list, so the
                        // combo still displays it.
                        mValuesModel.setSelectedItem(uint32.getCurrent());

                        // Enabled only takes effect together with a non-empty model at the end of
                        // the method.
                        enabled = true;
                    } else {
                        // No available values means nothing to choose, so the description reports
                        // the named value as unretrievable.
                        mAvailableValues.setEnabled(false);
                        // If a configurable device, and no values are available:
                        descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.unretrievable.description.title"),
                            mValueName)};

                    }
                } else if (updateMode == 1) {
                    // Mode 1 applies after a reboot, so the caption shows the value in force now
                    // next to any pending choice.
                    mCurrentLabel.setText(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.current.selection.label.title"),
                        mValueName) + " ");
                    mCurrentValue.setText(getValueString(uint32.getCurrent()));

                    // Add current value, disable selecting
                    if (mIsLocked) {
                        mValuesModel.setSelectedItem(uint32.getCurrent());
                    } else if (!canSetInDomain()) {
                        mValuesModel.setSelectedItem(uint32.getCurrent());
                        if (mComponent == 7) {
                            descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.ddmCloud.unsupported.description.title")};
                        } else {
                            descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.accessdenied.description.title")};
                        }
                    } else if (uint32.numAvailable() > 0) {
                        // Same listing and filtering as in mode 2; only the selection and
                        // description handling after it differ.
                        if (!isDeviceInManagedDomain && mComponent == 3) {
                            // Disable sample rates that are not supported in AES67 or ST2110 interop modes,
                            // respectively; and provide information in the description pane.
                            if (isEnhancedAes67ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRates.description.title"),
                                    "AES67")};
                            } else if (isSt2110ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRates.description.title"),
                                    "ST2110-30")};
                            }
                            if (!isEnhancedAes67ModeEnabled && !isSt2110ModeEnabled) {
                                for (int i = 0; i < uint32.numAvailable(); ++i) {
                                    mValuesModel.addElement(uint32.availableAtIndex(i));
                                }
                            } else {
                                for (int i = 0; i < uint32.numAvailable(); ++i) {
                                    if (isSupportedInteropSamplerate(uint32.availableAtIndex(i))) {
                                        mValuesModel.addElement(uint32.availableAtIndex(i));
                                    }
                                }
                            }
                        } else if ((mComponent == 7) && (isEnhancedAes67ModeEnabled || isSt2110ModeEnabled)) {
                            // Disable pull-up when AES67 mode or ST2110 interop modes are enabled; and provide
                            // information in the description pane.
                            if (isEnhancedAes67ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRatePullup.description.title"),
                                    "AES67")};
                            } else if (isSt2110ModeEnabled) {
                                descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                    "device.main.uint32.pane.interoplimitedSampleRatePullup.description.title"),
                                    "ST2110-30")};
                            }
                        } else {
                            for (int i = 0; i < uint32.numAvailable(); ++i) {
                                mValuesModel.addElement(uint32.availableAtIndex(i));
                            }
                        }

                        // A reboot value that differs from the current one means a change is
                        // pending; for example, current 48000 and reboot 96000 select 96000 and
                        // show the pending-reboot text.
                        if (isChanging(uint32.getCurrent(), uint32.getReboot())) {
                            // If the current selection does require a reboot, then:
                            mValuesModel.setSelectedItem(uint32.getReboot());

                            String rebootStr = ResourceBundleUtils.getString(mBundle,
                                "device.main.uint32.pane.pendingReboot.description.title");
                            // The resource text may hold several '|'-separated parts, which are
                            // joined with spaces at the end of the method; this replaces any
                            // interop description set above.
                            descriptions = rebootStr.split("\\|");

                        } else {
                            // Otherwise if no selection is changing or the changing
                            // selection does not require a reboot
                            mValuesModel.setSelectedItem(uint32.getCurrent());
                            // Components 3 and 7 keep any interop description set above; others
                            // get an empty array, which hides the label.
                            if (!List.of(3, 7).contains(mComponent)) {
                                descriptions = new String[] {};
                            }
                        }
                        enabled = true;
                    } else {
                        mAvailableValues.setEnabled(false);
                        // If a configurable device, and no values are available:
                        descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.unretrievable.description.title"),
                            mValueName)};
                    }
                } else {
                    // Reached only for modes other than 0, 1 and 2. Component 3 with legacy AES67,
                    // or AES67 in a managed domain, gets the aes67enabled message; everything else
                    // gets the unsupported one.
                    if (mComponent == 3 && (isLegacyAes67ModeEnabled || isAes67EnabledInDomain)) {
                        descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.aes67enabled.description.title")};
                    } else {
                        String unsupportedMsg = ResourceBundleUtils.getString(mBundle,
                            "device.main.uint32.pane.unsupported.description.title");
                        descriptions = MessageFormat.format(unsupportedMsg, valueNameWithSpace)
                            .split("\\|");
                    }
                }
            } else {
                // Read-only: only the current value is shown
                mCurrentLabel.setText(" ");
                mCurrentValue.setText(" ");

                // In an interop mode, an ad hoc device lists its current rate only if it is 48000
                // or 96000; otherwise the list stays empty.
                if (!isDeviceInManagedDomain && mComponent == 3 && (isEnhancedAes67ModeEnabled || isSt2110ModeEnabled)) {
                    if (isSupportedInteropSamplerate(uint32.getCurrent())) {
                        mValuesModel.addElement(uint32.getCurrent());
                    }
                    if (isEnhancedAes67ModeEnabled) {
                        descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                            "device.main.uint32.pane.interoplimitedSampleRates.description.title"),
                            "AES67")};
                    } else if (isSt2110ModeEnabled) {
                        descriptions = new String[] {MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                            "device.main.uint32.pane.interoplimitedSampleRates.description.title"),
                            "ST2110-30")};
                    }
                } else {
                    // A single read-only entry; enabled stays false, so the combo shows it without
                    // offering a choice.
                    mValuesModel.addElement(uint32.getCurrent());
                }

                // Checked in order: the AES67 notice for component 3, the ddmCloud notice for
                // component 7 without domain permission, otherwise the unsupported message.
                if (mComponent == 3 && (isLegacyAes67ModeEnabled || isAes67EnabledInDomain)) {
                    descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.aes67enabled.description.title")};
                } else if (mComponent == 7 && !canSetInDomain()) {
                    descriptions = new String[] {ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.ddmCloud.unsupported.description.title")};
                } else {
                    String unsupportedMsg = ResourceBundleUtils.getString(mBundle,
                        "device.main.uint32.pane.unsupported.description.title");
                    descriptions = MessageFormat.format(unsupportedMsg, valueNameWithSpace)
                        .split("\\|");
                }
            }
        } else if (device != null) {
            // A device is attached, but the component is missing or unsupported, so only a
            // description chosen by device type is shown.
            mCurrentValue.setText(" ");
            switch (deviceType) {
                case 3:
                case 4: {
                    // For these device types, isSupported is asked with null versions.
                    if (isSupported(deviceType, null)) {
                        String deviceMsg = ResourceBundleUtils.getString(mBundle,
                            "device.main.uint32.pane.device.lakeController.description.title");
                        descriptions = MessageFormat.format(deviceMsg, mValueName)
                            .split("\\|");
                    } else {
                        String unsupportedMsg = ResourceBundleUtils.getString(mBundle,
                            "device.main.uint32.pane.unsupported.description.title");
                        descriptions = MessageFormat.format(unsupportedMsg, valueNameWithSpace)
                            .split("\\|");
                    }
                }
                    break;
                case 2:
                    // Without DVS awareness, type 2 falls through to the default case.
                    if (isDvsAware()) {
                        if (isSupported(deviceType, null)) {
                            String deviceMsg = ResourceBundleUtils.getString(mBundle,
                                "device.main.uint32.pane.device.dvsConfiguration.description.title");
                            descriptions = MessageFormat.format(deviceMsg, mValueName)
                                .split("\\|");
                        } else {
                            String unsupportedMsg = ResourceBundleUtils.getString(mBundle,
                                "device.main.uint32.pane.unsupported.description.title");
                            descriptions = MessageFormat.format(unsupportedMsg, valueNameWithSpace)
                                .split("\\|");
                        }
                        break;
                    }
                // fall through deliberate
                default:
                    // When versions are present, a supported value is reported as being retrieved
                    // and an unsupported one as unsupported; without versions, the undefined
                    // message is shown.
                    if (versions != null) {
                        if (isSupported(deviceType, versions)) {
                            String deviceMsg = ResourceBundleUtils.getString(mBundle,
                                "device.main.uint32.pane.device.retrieving.description.title");
                            descriptions = MessageFormat.format(deviceMsg, mValueName.toLowerCase())
                                .split("\\|");
                        } else {
                            String unsupportedMsg = ResourceBundleUtils.getString(mBundle,
                                "device.main.uint32.pane.unsupported.description.title");
                            descriptions = MessageFormat.format(unsupportedMsg, valueNameWithSpace)
                                .split("\\|");
                        }
                    } else {
                        descriptions = ResourceBundleUtils.getString(mBundle,
                            "device.main.uint32.pane.device.undefined.description.title")
                            .split("\\|");
                    }
                    break;
            }
        } else {
            // No device: descriptions stays null, so unless the type-5 check below sets it, the
            // label is hidden.
            mCurrentValue.setText(" ");
        }
        // The combo is usable only when items were added and a branch set enabled; for example,
        // component 7 in AES67 mode sets enabled but adds nothing, so the combo stays disabled.
        mAvailableValues.setEnabled(mValuesModel.getSize() > 0 && enabled);

        // Device type 5 overrides whatever description was chosen above; the combo state set just
        // before is left as it is.
        if (deviceType == 5) {
            if (isSupported(deviceType, versions)) {
                String deviceMsg = ResourceBundleUtils.getString(mBundle,
                    "device.main.uint32.pane.device.lakeController.description.title");
                descriptions = MessageFormat.format(deviceMsg, mValueName.toLowerCase())
                    .split("\\|");
            } else {
                String unsupportedMsg = ResourceBundleUtils.getString(mBundle,
                    "device.main.uint32.pane.unsupported.description.title");
                descriptions = MessageFormat.format(unsupportedMsg, valueNameWithSpace)
                    .split("\\|");
            }
        }

        // Joins the fragments with single spaces; a null array and an empty array both give an
        // empty string.
        String str = descriptions != null ? Arrays.stream(descriptions)
            .collect(Collectors.joining(" ")) : "";
        mDescription.setText(str);

        // Shows the label only when there is text to show.
        if (str != null && !str.isEmpty()) {
            mDescription.setVisible(true);
        } else {
            mDescription.setVisible(false);
        }

        // From here on, combo selections come from the user and reach actionPerformed.
        mIgnoreChanges = false;
    }

    /**
     * Public and not final, so subclasses can redefine what counts as a pending change; the base
     * rule is plain inequality.
     */
    public boolean isChanging(long current, long reboot) {
        return current != reboot;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Selections made by updatePane are ignored.
        if (mIgnoreChanges)
            return;

        if (ae.getSource() == mAvailableValues) {
            // The model and component are read afresh. If either is missing the method returns
            // quietly, and with assertions enabled it fails instead.
            IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);
            if (conmonModel == null) {
                assert false;
                return;
            }
            IConmonModel.IUint32 uint32 = (IConmonModel.IUint32) conmonModel.componentAtIndex(mComponent);
            if (uint32 == null) {
                assert false;
                return;
            }
            long oldNewValue;
            // The value to compare against is the current value for mode 2 and the pending reboot
            // value for mode 1, matching what updatePane selects for each mode.
            if (uint32.getUpdateMode() == 2) {
                oldNewValue = uint32.getCurrent();
            } else if (uint32.getUpdateMode() == 1) {
                oldNewValue = uint32.getReboot();
            } else {
                // We do not build a dropdown for "read only", "unretrievable" or
                // unknown update modes.
                return;
            }
            // Items are Long, so the cast holds; a null selection is handled like a missing model.
            Long _newNewValue = (Long) mAvailableValues.getSelectedItem();
            if (_newNewValue == null) {
                assert false;
                return;
            }
            long newNewValue = _newNewValue.longValue();
            // An unchanged selection returns early; this also stops the rollback below from
            // prompting again when its setSelectedItem fires this listener once more.
            if (oldNewValue == newNewValue) {
                return;
            }
            String deviceName = conmonModel.getDevice().getName();

            // The prompt is built as HTML from the main question, then sample-rate information for
            // component 3, then the reboot notice for mode 1, with a line break only when both
            // extras appear.
            StringBuilder sb = new StringBuilder();
            sb.append("<HTML>"); //$NON-NLS-1$
            String msg = MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                "device.main.uint32.pane.available.newValue.question.popup.title"),
                mValueName.toLowerCase(),
                deviceName,
                getValueString(oldNewValue),
                getValueString(newNewValue));

            sb.append(msg);

            if (mComponent == 3) {
                msg = MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                    "device.main.uint32.pane.available.newValue.sampleRate.info.popup.title"),
                    getValueString(oldNewValue));
                sb.append(msg);
                if (uint32.getUpdateMode() == 1) {
                    sb.append("<BR>"); //$NON-NLS-1$
                }
            }
            if (uint32.getUpdateMode() == 1) {
                msg = ResourceBundleUtils.getString(mBundle,
                    "device.main.uint32.pane.available.newValue.reboot.info.popup.title");
                sb.append(msg);
            }
            sb.append("</HTML>"); //$NON-NLS-1$
            // Hide the list of available choices until the user has confirmed the setting
            mAvailableValues.hidePopup();
            // Yes passes the device name and the new value to the subclass's setValue; No
            // reselects the old value.
            if (mSwingApplication.getDialogs().queryYesNo(this,
                ResourceBundleUtils.getString(mBundle, "device.main.uint32.pane.available.newValue.query.popup.title"),
                sb.toString())) {
                setValue(deviceName, newNewValue);
            } else {
                // Since the user has denied the setting of a new value, set back to
                // the old value.
                mAvailableValues.setSelectedItem(oldNewValue);
            }
        }
    }

    /**
     * Does not call updatePane, so descriptions keep the old name until the next refresh; the
     * title gains a colon, so "Latency" becomes "Latency:".
     */
    public void setValueName(String valueName) {
        mValueName = valueName;
        mTitleTwin.setText(mValueName != null ? mValueName : "");
        mTitle.setText(mTitleTwin.getText() + ":");
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // The bundle is stored before updatePane runs, because every description is looked up from
        // it.
        mBundle = bundle;
        updatePane();
    }
}

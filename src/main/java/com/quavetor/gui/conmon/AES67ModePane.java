/*
 * Shows a device's AES67 interoperability state and lets the user change it through a two-item
 * combo box. DeviceObserver tracks the device and calls updatePane on relevant model changes.
 * updatePane fills the labels and combo from the conmon model's versions and interop components.
 * actionPerformed turns a user selection into a confirmation dialog and a call to the conmon
 * controller. localise must run before the pane is used, because it supplies the bundle and the
 * combo's items; mIgnoreChanges keeps programmatic selection changes from counting as user edits.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Pane class for device main pane's AES67 mode tab
 *
 */
public class AES67ModePane extends JComponent implements ActionListener, IDanteConstants,
        IConmonConstants, ILocalisable, ThemeDesignUpdater {

    private static final long serialVersionUID = 1L;

    /** String value for enabled */
    public static final String ENABLED = "Enabled";

    /** String value for disabled */
    public static final String DISABLED = "Disabled";

    /** Combo box model for AES67 enable combo */
    private DefaultComboBoxModel mAES67EnableModel;

    /** Render mode combo */
    private JComboBox mRenderComboBox;

    /** Label for current value */
    private JLabel mCurrentLabel;

    /** Current status */
    private JLabel mCurrentValue;

    /** Label for new mode combo box */
    private JLabel mAvailableLabel;

    /** Description label */
    private JLabel mDescription;

    /** Layout container */
    private JPanel mContainer;

    /** Conmon controller */
    private IConmonController mConmonController;

    /** Device observer */
    private DeviceObserver mDeviceObserver;

    /** Swing application */
    private ISwingApplication mSwingApplication;

    /** Domain handler */
    private IDanteDomainHandler mDomainHandler;

    /** Can set AES67 mode */
    private boolean mCanSetAes67Mode;

    /** Device observer */
    class DeviceObserver extends AbstractDeviceObserver {
        /**
         * Passes 1 to the base observer, which receives the feature and component numbers checked
         * below.
         */
        public DeviceObserver() {
            super(1);
        }

        /**
         * Refreshes only for component numbers 0 and 14; updates to any other component of the
         * watched feature are ignored.
         */
        @Override
        protected void onComponentUpdated(int feature, int component) {
            if (component == 0 || component == 14) {
                updatePane();
            }
        }

        @Override
        protected void onFeatureModelAdded(int feature) {
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int feature) {
            updatePane();
        }
    }

    /**
     * Constructor for AES67 mode pane
     * @param swingApplication
     *            Swing application
     * @param conmonController
     *            Conmon controller which allows the AES67 mode to be applied to the device
     * @param domainHandler
     *            Domain Handler which exposes domain capabilities.
     */
    public AES67ModePane(ISwingApplication swingApplication,
            IConmonController conmonController, IDanteDomainHandler domainHandler) {
        // Registers the pane so that theme changes reach updateThemeDesign.
        ThemeObserver.attach(this);
        mSwingApplication = swingApplication;
        mDomainHandler = domainHandler;
        mCanSetAes67Mode = domainHandler.getActiveDomainCapabilities()
                .canEnableAES67Interoperability();
        // The combo has no items until localise installs its model.
        mRenderComboBox = new JComboBox<String>();
        mCurrentLabel = new JLabel();
        mCurrentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        mCurrentLabel.setBorder(new EmptyBorder(0, 0, 0, 8));
        mAvailableLabel = new JLabel();
        mAvailableLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        mAvailableLabel.setBorder(new EmptyBorder(0, 0, 0, 8));
        mCurrentValue = new JLabel();
        mDescription = new JLabel();
        mDescription.setHorizontalAlignment(SwingConstants.CENTER);
        mDeviceObserver = new DeviceObserver();

        mRenderComboBox.addActionListener(this);
        mConmonController = conmonController;
        // Two rows of label/value pairs: the current state beside its label, then the new-mode
        // combo beside its label.
        mContainer = new JPanel(new GridLayout(2, 2, 0, 0));
        mContainer.setBackground(
                UIManager.getColor("TitlePane.background"));
        mContainer.add(mCurrentLabel);
        mContainer.add(mCurrentValue);
        mContainer.add(mAvailableLabel);
        mContainer.add(mRenderComboBox);
        setLayout(new GridBagLayout());
        SwingUtils.add(this, mContainer, 0, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE);
        SwingUtils.add(this, mDescription, 0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE);

    }

    /**
     * Sets device
     * @param device
     *            Device to update
     */
    public void setDevice(IDevice device) {
        // Refreshes at once, rather than waiting for an observer callback, so a newly chosen
        // device is shown immediately.
        mDeviceObserver.setDevice(device);
        updatePane();
    }

    /** Whether the device is locked */
    private boolean mIsLocked;

    /**
     * Set's lock status to true if the device is locked
     * @param isLocked
     *            Gets locked state
     */
    public void setLockStatus(boolean isLocked) {
        // A locked device disables the combo on the next refresh, whatever its capabilities.
        mIsLocked = isLocked;
        updatePane();
    }

    /**
     * Re-reads the domain capability and refreshes only if it changed, so repeated domain updates
     * with no change cost nothing.
     */
    public void onDomainUpdate() {
        if (mCanSetAes67Mode != mDomainHandler.getActiveDomainCapabilities()
                .canEnableAES67Interoperability()) {
            mCanSetAes67Mode = mDomainHandler.getActiveDomainCapabilities()
                    .canEnableAES67Interoperability();
            updatePane();
        }
    }


    /**
     * Gives the same localised strings as the combo items, so the result can be used to select an
     * item by value.
     */
    private String getEnableValueString(boolean value) {
        return value
                ? ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.enabled.description.title")
                        : ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.disabled.description.title");
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Set while updatePane or the revert below changes the selection, so programmatic changes
        // never open the dialog.
        if (mIgnoreChanges)
            return;

        IDevice device = mDeviceObserver.getDevice();
        IConmonModel conmonModel = device != null
                ? (IConmonModel) device.getModel(FEATURE_CONMON) : null;
        IConmonModel.IVersions versions = null;
        IConmonModel.IInteropStatus aes67Status = null;
        IConmonModel.IUint32 srateStatus = null;

        // Whether the device supports RTP decides, together with the sample-rate update mode, if a
        // reboot notice is added.
        boolean rtp_supported = DeviceUtils.isRtpSupported(device);

        String deviceName = null;
        if (conmonModel != null) {
            deviceName = conmonModel.getDevice().getName();
            versions = (IConmonModel.IVersions) conmonModel.componentAtIndex(COMPONENT_VERSIONS);
            aes67Status = (IConmonModel.IInteropStatus) conmonModel
                    .componentAtIndex(COMPONENT_INTEROP);
            srateStatus = (IConmonModel.IUint32) conmonModel.componentAtIndex(COMPONENT_SAMPLE_RATES);
        }

        // The change is acted on only if the device, its name and all three components are
        // present; otherwise the selection is left as is and nothing is sent.
        if (device != null && versions != null && aes67Status != null && deviceName != null && srateStatus != null) {
            // Index 0 is the enabled entry, because localise adds enabled first and disabled
            // second.
            boolean newValue = mRenderComboBox.getSelectedIndex() == 0;
            // Compares against the state pending for the next reboot, not the running state, which
            // matches what updatePane shows in the combo.
            boolean oldValue = aes67Status.isAes67EnabledOnReboot();

            // For example, if enabled-on-reboot is true and the user picks index 0 again, newValue
            // equals oldValue and no dialog appears.
            if (oldValue == newValue) {
                return;
            } else {
                // The verb and the device name fill arguments 0 and 1 of the localised message
                // pattern.
                String newStateVerb = newValue ? "enable" : "disable";

                String html =
                        "<HTML>" + MessageFormat.format(
                                ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.edit.action.popup.ready.notice.title"),
                                newStateVerb, deviceName);

                // A reboot notice is added unless the sample rate can be updated by the device itself
                if (!rtp_supported || srateStatus.getUpdateMode() != 2) {
                    html +=
                    ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.edit.action.popup.reboot.notice.title");
                }

                html += "</HTML>";


                // Closes the drop-down before the modal dialog opens.
                mRenderComboBox.hidePopup();
                if (mSwingApplication.getDialogs().queryYesNo(this,
                        mSwingApplication.getName(), html)) {
                    // We need to change the state
                    mConmonController.setAES67Mode(deviceName, newValue);
                } else {
                    // On refusal, puts back the old selection; the event this fires finds old and
                    // new equal and returns.
                    mRenderComboBox.setSelectedItem(getEnableValueString(oldValue));

                }

            }
        }

    }

    /**
     * Updates pane to reflect current device / locale setting
     */
    private void updatePane() {
        // Stays true until the end of the method, so the setSelectedItem calls below do not reach
        // the confirmation logic.
        mIgnoreChanges = true;
        IDevice device = mDeviceObserver.getDevice();
        boolean isSupported = false;
        String description = "";

        // Re-read on every refresh, so the cached flag also follows changes that arrive through
        // setDevice or setLockStatus.
        mCanSetAes67Mode = mDomainHandler.getActiveDomainCapabilities()
                .canEnableAES67Interoperability();
        IConmonModel conmonModel = device != null
                ? (IConmonModel) device.getModel(FEATURE_CONMON) : null;
        IConmonModel.IVersions versions = null;
        IConmonModel.IInteropStatus aes67Status = null;

        if (conmonModel != null) {
            versions = (IConmonModel.IVersions) conmonModel.componentAtIndex(COMPONENT_VERSIONS);
            aes67Status = (IConmonModel.IInteropStatus) conmonModel
                    .componentAtIndex(COMPONENT_INTEROP);
        }
        // Editing is allowed only when the device is unlocked, reports AES67 capability, and the
        // active domain permits enabling it.
        if (!mIsLocked && versions != null && versions.isAES67Capable() && mCanSetAes67Mode) {
            isSupported = true;
        }
        mRenderComboBox.setEnabled(isSupported);
        // Without an interop component, the current-value label and the combo keep whatever they
        // showed before.
        if (aes67Status != null) {
            if (aes67Status.isAes67Enabled()) {
                mCurrentValue
                .setText(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.enabled.description.title"));
            } else {
                mCurrentValue
                .setText(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.disabled.description.title"));
                // The denied notice is shown only while AES67 is off and the domain forbids
                // turning it on.
                if (!mCanSetAes67Mode) {
                    description = ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.edit.denied.description.title");
                }
            }
            // The combo shows the state pending for the next reboot, which can differ from the
            // running state shown in the label.
            if (aes67Status.isAes67EnabledOnReboot()) {
                mRenderComboBox.setSelectedItem(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.enabled.description.title"));
            } else {
                mRenderComboBox.setSelectedItem(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.disabled.description.title"));
            }

            
            // A pending change replaces any denied notice, since it is assigned later.
            if(aes67Status.isAes67Enabled() != aes67Status.isAes67EnabledOnReboot()) {
                description = ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.edit.reboot.description.title");
            }

        }
        mDescription.setText("<HTML><TABLE><TR><TD>" + description + "</TR></TD></TABLE></HTML>");
        // An empty description takes the smaller bottom border, so the pane is tighter when there
        // is nothing to say.
        if (description.length() > 4) {
            mDescription.setBorder(new EmptyBorder(12, 0, 15, 0));
        } else {
            mDescription.setBorder(new EmptyBorder(12, 0, 10, 0));
        }
        mIgnoreChanges = false;
    }

    /** Ignore changes */
    private boolean mIgnoreChanges;

    /** Resource bundle for localisation */
    private ResourceBundle mBundle;

    @Override
    public void localise(ResourceBundle bundle) {
        // Stored for later refreshes and dialogs, which read all their text from this bundle.
        mBundle = bundle;
        mCurrentLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.current.label.title") + ":");
        mAvailableLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.new.label.title") + ":");

        // Defaults to index 1, the disabled entry, on the first call, when no model exists yet.
        int selectedBeforeLocalization = 1;
        if (mAES67EnableModel != null) {
            selectedBeforeLocalization = mAES67EnableModel.getIndexOf(mAES67EnableModel.getSelectedItem());
        }
        // The model is rebuilt because its items are the localised strings themselves, and
        // updatePane selects by those strings.
        mAES67EnableModel = new DefaultComboBoxModel<String>();
        mAES67EnableModel.addElement(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.enabled.description.title"));
        mAES67EnableModel.addElement(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.disabled.description.title"));
        mRenderComboBox.setModel(mAES67EnableModel);
        // Sizes the combo to the disabled text instead of measuring each item.
        mRenderComboBox.setPrototypeDisplayValue(ResourceBundleUtils.getString(mBundle, "device.main.aes67Mode.pane.aesMode.status.disabled.description.title"));

        // Keeps the same position after the language change, so the choice survives even though
        // the text differs.
        mAES67EnableModel.setSelectedItem(mAES67EnableModel.getElementAt(selectedBeforeLocalization));
        // Re-applies the device state with the new strings, replacing the restored selection when
        // an interop component exists.
        updatePane();
    }

    @Override
    public void updateThemeDesign() {
        // Copies the theme colour into a plain Color, which is not a UIResource, so a
        // look-and-feel update does not replace it.
        mContainer.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }

}

/*
 * Lets the user view and change a device's RTP interop mode through a combo box offering None,
 * AES67 and ST2110-30, showing the current mode and a reason text beside it. setDevice,
 * setLockStatus and device notifications call onDeviceChanged. It rebuilds the option list from
 * the device's capabilities, decides whether the box is enabled, and then calls
 * populateInteropModeFromDevice to select the matching entry. Choosing an entry runs that option's
 * listener, which may ask for PTPv2 confirmation, applies parameters through ClockingSupport,
 * reports analytics and resyncs the view. mUserSelection is cleared around programmatic combo
 * changes so those changes skip the option listeners.
 */
package com.quavetor.gui.interop;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.ClockingSupport;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
Pane for selecting the interop mode of a device.
 */
public class InteropModePane extends JComponent implements ILocalisable
{
    private static final long serialVersionUID = 1L;
    /**
     * Mode name sent with analytics when None is chosen; because it is static, localise on any
     * instance replaces it for every instance.
     */
    private static String mNoneText = "None";
    
    private final static String AES67_STRING = "AES67";
    private final static String ST2110_30_STRING = "ST2110-30";

    private JComboBox<InteropModeOption> mInteropModeComboBox;
    private JLabel mCurrentLabel;
    private JLabel mCurrentValue;
    private JLabel mAvailableLabel;
    private JLabel mDescription;
    private IConmonController mConmonController;
    private DeviceObserver mDeviceObserver;
    private ISwingApplication mSwingApplication;
    private boolean mIsLocked;
    private ResourceBundle mBundle;
    /**
     * False while the code itself changes the combo box; the combo listener and each option
     * listener return early then, so only user choices apply settings to the device.
     */
    private boolean mUserSelection = true;
    /**
     * The three option instances are created once and reused, which lets onDeviceChanged compare
     * the combo contents by identity.
     */
    private InteropModePane.InteropModeOption mNoneInteropOption;
    private InteropModePane.InteropModeOption mAes67InteropOption;
    private InteropModePane.InteropModeOption mSt2110InteropOption;
    private IDevice mDevice;
    private IRouterController mRouterController;

    /**
     * Pairs a combo entry's display text, which toString returns for rendering, with the listener
     * that applies that mode to the device.
     */
    private static class InteropModeOption
    {
        /**
         * Display string. A description of what is encoded by the selection
         */
        private String label;

        /**
         * The actionListener to run when the option is selected
         */
        private final ActionListener actionListener;

        public InteropModeOption(String label, ActionListener actionListener)
        {
            this.label = label;
            this.actionListener = actionListener;
        }

        public String getLabel()
        {
            return label;
        }

        /**
         * Only the None entry is relabelled, by localise; until then its label is empty.
         */
        public void setLabel(String label)
        {
            this.label = label;
        }

        public ActionListener getActionListener()
        {
            return actionListener;
        }

        public String toString()
        {
            return getLabel();
        }
    }

    class DeviceObserver extends AbstractDeviceObserver
    {
        public DeviceObserver()
        {
            super(1);
        }

        @Override
        protected void onComponentUpdated(int componentType, int notification)
        {
            // Only these notification codes, plus feature model additions and removals, trigger a
            // rebuild of the options.
            if (notification == 0
                || notification == 14
                || notification == 3
                || notification == 7)
            {
                onDeviceChanged();
            }
        }

        @Override
        protected void onFeatureModelAdded(int componentType)
        {
            onDeviceChanged();
        }

        @Override
        protected void onFeatureModelRemoved(int componentType)
        {
            onDeviceChanged();
        }
    }

    /**
     * The combo box starts empty; its items are only added once setDevice or setLockStatus reaches
     * onDeviceChanged with a device.
     */
    public InteropModePane(ISwingApplication swingApplication, IConmonController conmonController, IRouterController routerController)
    {
        mSwingApplication = swingApplication;
        mConmonController = conmonController;
        mRouterController = routerController;
        mCurrentLabel = new JLabel();
        mAvailableLabel = new JLabel();
        mCurrentValue = new JLabel();
        mDescription = new JLabel();
        mDeviceObserver = new DeviceObserver();

        mInteropModeComboBox = new JComboBox<InteropModePane.InteropModeOption>();
        mInteropModeComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!mUserSelection)
                {
                    return;
                }
                // Selections before a device is set are ignored, since every option listener
                // dereferences mDevice.
                if (mDevice != null)
                {
                    final InteropModePane.InteropModeOption option = 
                        (InteropModePane.InteropModeOption) mInteropModeComboBox.getSelectedItem();
                    if (option != null && option.getActionListener() != null)
                    {
                        option.getActionListener().actionPerformed(e);
                    }
                }

            }
        });

        setupInteropModeOptions();

        GroupLayout layout = new GroupLayout(this);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        setLayout(layout);
        // Gives the current-value label and the combo box the same width, so the two value cells
        // line up.
        layout.linkSize(SwingConstants.HORIZONTAL, mCurrentValue, mInteropModeComboBox);
        // Labels form a right-aligned column and values a left-aligned column, with the
        // description centred underneath; the stretchable gaps on both sides centre the whole
        // block.
        layout.setHorizontalGroup(layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGroup(layout.createSequentialGroup().addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(mCurrentLabel).addComponent(
                        mAvailableLabel)).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                            mCurrentValue).addComponent(mInteropModeComboBox)))
                .addComponent(mDescription)). addGap(0, 0, Short.MAX_VALUE));
        // Each label shares a baseline row with its value, and the description sits on its own row
        // below.
        layout.setVerticalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mCurrentLabel)
        	.addComponent(mCurrentValue)).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mAvailableLabel)
        		.addComponent(mInteropModeComboBox)).addComponent(mDescription));        
    }
    
    private void addRtpModeChangeAnalytics(final ActionEvent event, final String mode)
    {
        // Analytics are sent only when the host application is a ControllerApplication; for
        // example, choosing AES67 submits RTP_MODE_CHANGED with a JSON object whose rtpMode is
        // "AES67".
        if (mSwingApplication instanceof ControllerApplication)
        {
            final ControllerApplication controllerApplication = (ControllerApplication)mSwingApplication;
            controllerApplication.getAnalyticsReporter().submitAction(
                "RTP_MODE_CHANGED", event.getSource(),
                JsonUtil.toJson(Map.of(
                    "rtpMode", JsonUtil.toJson(mode)
                )));
        }
    }

    /**
     * Sets up all supported interop options
     */
    private void setupInteropModeOptions()
    {
        // Analytics are reported before anything is applied. Legacy interop devices take the
        // legacy disable path without an immediate resync. Other devices get non-interop
        // parameters, and the view is then repopulated from the device.
        mNoneInteropOption = new InteropModeOption("", new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!mUserSelection)
                {
                    return;
                }
                addRtpModeChangeAnalytics(e, mNoneText);
                if (DeviceUtils.isLegacyInterop(mDevice))
                {
                    ClockingSupport.disableLegacyAes67(
                        mConmonController, mRouterController, mDevice.getName(), mDevice);
                }
                else
                {
                    ClockingSupport.applyNonInteropParameters(mConmonController, mRouterController, mDevice);
                    populateInteropModeFromDevice();
                }
            }
        });
        mAes67InteropOption = new InteropModeOption(AES67_STRING, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!mUserSelection)
                {
                    return;
                }
                // Devices that cannot set RTP enabled take the legacy AES67 enable path, which
                // runs even when AES67 is already on; other devices are changed only when AES67 is
                // not yet enabled.
                final IConmonModel.IInteropStatus status = DeviceUtils.getInteropStatus(mDevice);
                boolean canConfigureRtpEnabled = status.isCanSetRtpEnabled();
                boolean currentValue = DeviceUtils.isPtpV2MulticastEnabled(mDevice);
                // Confirmation is needed only when PTPv2 multicast is currently off, and the
                // short-circuit in the conditions below means the dialog appears only in that
                // case.
                boolean shouldConfirmEnabling = !currentValue;
                if (!canConfigureRtpEnabled)
                {
                    if (!shouldConfirmEnabling || ptpV2EnableConfirmed())
                    {
                        ClockingSupport.enableLegacyAes67(
                            mConmonController, mRouterController, mDevice.getName(), mDevice);
                        addRtpModeChangeAnalytics(e, AES67_STRING);
                    }
                }
                else if (!DeviceUtils.isAes67ModeEnabled(mDevice)
                    && (!shouldConfirmEnabling || ptpV2EnableConfirmed()))
                {
                    ClockingSupport.applyAes67AutoParameters(mConmonController, mRouterController, mDevice);
                    addRtpModeChangeAnalytics(e, AES67_STRING);
                }
                // Resyncing puts the combo back on the device's actual mode, which undoes the
                // user's selection if the dialog was cancelled or nothing was applied.
                populateInteropModeFromDevice();
            }
        });
        mSt2110InteropOption = new InteropModeOption(ST2110_30_STRING, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!mUserSelection)
                {
                    return;
                }
                boolean currentValue = DeviceUtils.isPtpV2MulticastEnabled(mDevice);
                boolean shouldConfirmEnabling = !currentValue;
                // ST2110 parameters are applied only when the mode is not already on and PTPv2
                // multicast is already enabled or the user confirms enabling it.
                if (!DeviceUtils.isSt2110ModeEnabled(mDevice)
                    && (!shouldConfirmEnabling || ptpV2EnableConfirmed()))
                {
                    ClockingSupport.applySt2110Parameters(mConmonController, mRouterController, mDevice);
                    addRtpModeChangeAnalytics(e, ST2110_30_STRING);
                }
                populateInteropModeFromDevice();
            }
        });
    }

    private boolean ptpV2EnableConfirmed()
    {        
        // Closes the open combo list before the modal dialog appears.
        mInteropModeComboBox.hidePopup();

        int option = JOptionPane.NO_OPTION;
        final String message =
            ResourceBundleUtils.getString(mBundle, "device.main.interopMode.pane.ptpv2.enable.warning");
        // When the bundle has no warning text, no dialog is shown and the result stays NO_OPTION,
        // so the change is treated as declined.
        if (message != null)
        {
            option =
                JOptionPane.showConfirmDialog(this, message, mSwingApplication.getName(), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
        }
        return option == JOptionPane.OK_OPTION;
    }

    /**
     * Returns if the interop combobox should be disabled due to sample rate 
     * @return true if the combo box should be disabled
     */
    private boolean shouldDisableDueToSampleRate()
    {
        // True only for a device with version info that supports RTP audio info flags, has RTP
        // disabled and runs at a rate other than 48000 or 96000. For example, 44100 blocks the box
        // and 96000 does not. Devices with RTP already enabled are never blocked by this check.
        if (mDevice == null)
        {
            return false;
        }
        IConmonModel.IVersions versions = DeviceUtils.getVersions(mDevice);
        if (versions == null)
        {
            return false; // Legacy
        }
        if (DeviceUtils.isRtpEnabled(mDevice))
        {
            return false;
        }
        if (!versions.hasRtpAudioInfoFlags())
        {
            return false; // Legacy
        }
        long sampleRate = DeviceUtils.getSampleRate(mDevice);
        return !List.of(48000L, 96000L).contains(sampleRate);
    }

    /**
     * Returns if the interop combobox should be disabled due to pull up presence 
     * @return true if the combo box should be disabled
     */
    private boolean shouldDisableDueToPullup()
    {
        // Uses the same preconditions as the sample rate check, plus support for setting pullups.
        // A null pullup value counts as allowed, while any non-zero value, for example 1, blocks
        // the box.
        if (mDevice == null)
        {
            return false;
        }
        IConmonModel.IVersions versions = DeviceUtils.getVersions(mDevice);
        if (versions == null)
        {
            return false; // Legacy
        }
        if (DeviceUtils.isRtpEnabled(mDevice))
        {
            return false;
        }
        if (!versions.hasRtpAudioInfoFlags())
        {
            return false; // Legacy
        }
        if (!versions.canSetSampleRatePullups())
        {
            return false; // Legacy
        }
        Long pullups = DeviceUtils.getPullups(mDevice);
        if (pullups == null)
        {
            return false;
        }
        return pullups != 0;
    }

    private void onDeviceChanged()
    {
        // Cleared first, so that removing and adding items below does not run option listeners.
        mUserSelection = false;
        // When the pane is locked or has no device, the box is disabled and the option list,
        // selection and labels keep their previous values.
        if (mIsLocked || mDevice == null)
        {
            mInteropModeComboBox.setEnabled(false);
            return;
        }
        boolean disabledDueToSampleRate = shouldDisableDueToSampleRate();
        boolean disabledDueToPullup = shouldDisableDueToPullup();

        // check the options
        final List<InteropModeOption> newOptions = new ArrayList<InteropModeOption>();
        // we should always have none
        newOptions.add(mNoneInteropOption);
        // None is always first, followed by AES67 and then ST2110-30 when the device reports each
        // capability.
        if (DeviceUtils.isAes67Capable(mDevice))
        {
            // Add AES67
            newOptions.add(mAes67InteropOption);
        }

        if (DeviceUtils.isSt2110CapableInUnmanaged(mDevice))
        {
            // Add ST2110
            newOptions.add(mSt2110InteropOption);
        }

        // Check if the combox contents needs updating
        boolean needsUpdate = false;
        // Compares entries by identity against the reused option instances, and rebuilds only when
        // the set or order differs. For example, an AES67-only device that gains ST2110 support
        // goes from [None, AES67] to [None, AES67, ST2110-30].
        if (mInteropModeComboBox.getItemCount() == newOptions.size())
        {
            for (int i = 0; i < newOptions.size(); i++)
            {
                if (mInteropModeComboBox.getItemAt(i) != newOptions.get(i))
                {
                    needsUpdate = true;
                    break;
                }
            }
        }
        else
        {
            needsUpdate = true;
        }

        // Update if required
        if (needsUpdate)
        {
            mInteropModeComboBox.removeAllItems();
            for (final InteropModePane.InteropModeOption newOption : newOptions)
            {
                mInteropModeComboBox.addItem(newOption);
            }
        }

        // we don't want to enable just a single 'none' options
        mInteropModeComboBox.setEnabled(
            mInteropModeComboBox.getItemCount() > 1 && !disabledDueToSampleRate && !disabledDueToPullup);
        // The flag is restored before populateInteropModeFromDevice, which clears and restores it
        // again itself while selecting the entry for the device's current mode.
        mUserSelection = true;
        populateInteropModeFromDevice();
    }

    /**
     * Populates Interop Mode combo box and the current value label from the Interop Mode on the device,
     * and the description label that explains pending or blocked changes.
     */
    private void populateInteropModeFromDevice()
    {
        // Each lookup falls back to null, so a missing device, model, component or interop status
        // leaves both AES67 values null.
        mUserSelection = false;
        final IConmonModel conmonModel = 
            (mDevice != null) 
                ? (IConmonModel) mDevice.getModel(IDanteConstants.FEATURE_CONMON) 
                : null;
        final IConmonModel.IComponent component =
            (conmonModel != null)
                ? conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP)
                : null;
        final IConmonModel.IInteropStatus status =
            (component instanceof IConmonModel.IInteropStatus) ? (IConmonModel.IInteropStatus)component : null;
        Boolean interopAes67Enabled =
            (status != null) ? status.isAes67Enabled() : null;
        Boolean interopAes67EnabledOnReboot =
            (status != null) ? status.isAes67EnabledOnReboot() : null;
        String description = "";
        // Reasons are checked in priority order: a change pending until reboot, then a disallowed
        // sample rate, then a non-zero pullup. At most one is shown, and the label is hidden when
        // none applies or the bundle returns no text.
        if (interopAes67Enabled != interopAes67EnabledOnReboot)
        {
            description =
                ResourceBundleUtils.getString(mBundle,
                    "device.main.aes67Mode.pane.edit.reboot.description.title");
        }
        else if (shouldDisableDueToSampleRate())
        {
            description = 
                ResourceBundleUtils.getString(
                    mBundle,
                    "device.main.aes67Mode.pane.edit.allowedSampleRates.description.title");
        }
        else if (shouldDisableDueToPullup())
        {
            description = 
                ResourceBundleUtils.getString(
                    mBundle,
                    "device.main.aes67Mode.pane.edit.allowedPullups.description.title");
        }
        mDescription.setText(description);
        if (description != null && !description.isEmpty())
        {
            mDescription.setVisible(true);
        }
        else
        {
            mDescription.setVisible(false);
        }
        
        // True only when the live AES67 value is known and differs from the value after reboot;
        // for example, live true and reboot false means AES67 is being turned off.
        boolean willChangeOnReboot = (interopAes67Enabled != null) && !Objects.equals(interopAes67Enabled, interopAes67EnabledOnReboot);
        if (DeviceUtils.isAes67ModeEnabled(mDevice))
        {
            // While AES67 still runs but will be off after reboot, the box shows the pending None
            // choice and the current label still reads AES67.
            mInteropModeComboBox.setSelectedItem(willChangeOnReboot ? mNoneInteropOption : mAes67InteropOption);
            mCurrentValue.setText(mAes67InteropOption.getLabel());
        }
        else if (DeviceUtils.isSt2110ModeEnabled(mDevice))
        {
            mInteropModeComboBox.setSelectedItem(mSt2110InteropOption);
            mCurrentValue.setText(mSt2110InteropOption.getLabel());
        }
        else
        {
            // Likewise, a pending switch to AES67 selects AES67 while the current label still
            // reads None.
            mInteropModeComboBox.setSelectedItem(willChangeOnReboot ? mAes67InteropOption : mNoneInteropOption);
            mCurrentValue.setText(mNoneInteropOption.getLabel());
        }
        mUserSelection = true;        
    }

    public void setDevice(IDevice device)
    {
        // The observer is pointed at the new device first, so its later notifications also lead to
        // onDeviceChanged.
        mDeviceObserver.setDevice(device);
        mDevice = device;
        onDeviceChanged();
    }

    public void setLockStatus(final boolean isLocked)
    {
        // Locking disables the box through onDeviceChanged, and unlocking rebuilds the options and
        // re-enables the box where the checks allow.
        mIsLocked = isLocked;
        onDeviceChanged();        
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        mBundle = bundle;
        // A colon is appended to the bundle text for both field labels.
        mCurrentLabel.setText(
            ResourceBundleUtils.getString(mBundle, "device.main.interopMode.pane.current.label.title") + ":");
        mAvailableLabel.setText(
            ResourceBundleUtils.getString(mBundle, "device.main.interopMode.pane.new.label.title") + ":");
            // Relabels the shared None instance, which changes the text rendered for that entry
            // through toString; mCurrentValue picks up the new text on the next populate.
            mNoneInteropOption.setLabel(
            ResourceBundleUtils.getString(mBundle, "device.main.interopMode.pane.interopMode.status.none.description.title"));
        mNoneText =
            ResourceBundleUtils.getString(mBundle, "none");
    }
}

/*
 * A Swing panel with two buttons, Reboot and a second one that acts as either Factory Reset or
 * Clear Config, whose state comes from the device's feature model 1. updatePane recomputes each
 * button's enabled state, visibility, label and tooltip from the model's versions, the lock flag
 * and the active domain's capabilities. setDevice, setLockStatus, onDomainUpdate and the inner
 * DeviceObserver all call updatePane. actionPerformed asks for confirmation through dialogs and
 * then sends reboot, factoryReset or clearConfig to the controller by device name.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.dante.IDanteSwingApplication;
import com.quavetor.gui.util.IDialogConstants;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Panel to reset the Dante device or reboot it
 */
public class DeviceResetPane extends JComponent implements ActionListener, IDanteConstants, IConmonConstants, IDialogConstants {

    private static final long serialVersionUID = 1L;

    /**
     * These match the button labels: no action command is set on the buttons, so a JButton reports
     * its text as the command, and actionPerformed uses these strings to tell the second button's
     * two modes apart.
     */
    private static final String  ACTION_COMMAND_FACTORY_RESET    = "Factory Reset";
    private static final String  ACTION_COMMAND_CLEAR_CONFIG     = "Clear Config";
    private static final String  ACTION_COMMAND_REBOOT           = "Reboot";

    private IDanteSwingApplication  mDanteSwingApplication;
    private IConmonController mConmonController;
	private DeviceObserver      mDeviceObserver;

    private JButton mRebootButton;
    private JButton mResetOrClearConfigButton;
    /**
     * While true, actionPerformed returns at once and does nothing.
     */
    private boolean mIgnoreChanges;

    /**
     * Set only through setLockStatus; while true, updatePane disables both buttons whatever the
     * device supports.
     */
    private boolean mIsLocked;

    private IDanteDomainHandler  mDomainHandler;

    public DeviceResetPane(IDanteSwingApplication danteSwingApplication, IConmonController conmonController, IDanteDomainHandler domainHandler) {
        setBorder(new EmptyBorder(5,5,5,5));
        mDanteSwingApplication = danteSwingApplication;
        mConmonController = conmonController;
        mDomainHandler = domainHandler;
        // Must exist before the updatePane call at the end of the constructor, which queries it
        // for the feature model.
        mDeviceObserver = new DeviceObserver();

        mRebootButton = new JButton("Reboot");
        mRebootButton.addActionListener(this);
        mResetOrClearConfigButton = new JButton("Factory Reset");
        mResetOrClearConfigButton.addActionListener(this);

        // One row with two columns and a 6-pixel horizontal gap, so the two buttons share the
        // width equally.
        setLayout(new GridLayout(1,2,6,0));
        add(mRebootButton);
        add(mResetOrClearConfigButton);

        // Sets the initial button state before any device has been given.
        updatePane();
    }

    public void setDevice(IDevice device) {
        mDeviceObserver.setDevice(device);
        updatePane();
    }

    public void setLockStatus(boolean isLocked) {
        mIsLocked = isLocked;
        updatePane();
    }

    public void onDomainUpdate() {
    	updatePane();
    }

    private void updatePane() {
    	// Later branches only ever hide the button or set a tooltip, so both are reset first;
    	// otherwise a hidden button or an "Access Denied" tip would carry over to the next device
    	// or domain.
    	mResetOrClearConfigButton.setVisible(true);
    	mResetOrClearConfigButton.setToolTipText(null);
        // Feature id 1 is the same id the DeviceObserver is constructed with.
        IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);
        if (conmonModel == null) {
            mRebootButton.setEnabled(false);
            mResetOrClearConfigButton.setEnabled(false);
            return;
        }

        IConmonModel.IVersions vers = conmonModel.getVersions();
        if (null == vers) {
            mRebootButton.setEnabled(false);
            mResetOrClearConfigButton.setEnabled(false);
            return;
        }

        // The lock check comes after the model checks; any one of the three disables both buttons
        // and skips the rest.
        if (mIsLocked) {
            mRebootButton.setEnabled(false);
            mResetOrClearConfigButton.setEnabled(false);
            return;
        }
       
        // Reboot needs both the device's support and the active domain's permission.
        mRebootButton.setEnabled(vers.canSysReset() && mDomainHandler.getActiveDomainCapabilities().canSysReset());
        // Clear-config support takes precedence over factory reset, so such a device shows "Clear
        // Config" instead.
        if (vers.canClearConfig()) {
            IConmonModel.IClearConfig clearConfig = (IConmonModel.IClearConfig) conmonModel.componentAtIndex(COMPONENT_CLEAR_CONFIG);
            if (clearConfig == null) {
                // Returning here leaves the second button's label and enabled state as they were
                // set by the previous update.
                return;
            }
            int clearConfigModes = clearConfig.getSupportedModes();
            // A device that supports no clear modes gets the second button hidden rather than
            // disabled.
            if (clearConfigModes == 0) {
                mResetOrClearConfigButton.setVisible(false);
            } else {
                mResetOrClearConfigButton.setText(ACTION_COMMAND_CLEAR_CONFIG);
                if (vers.canClearConfig()) {
                    boolean enabled = mDomainHandler.getActiveDomainCapabilities().canClearConfig();
                    mResetOrClearConfigButton.setEnabled(enabled);
                    if (!enabled) {
                    	mResetOrClearConfigButton.setToolTipText("Access Denied");
                    }
                } else {
                    mResetOrClearConfigButton.setEnabled(false);
                }
            }
        } else if (vers.canSysReset()) {
            mResetOrClearConfigButton.setText(ACTION_COMMAND_FACTORY_RESET);
            // In this branch canSysReset is true, so the button is enabled unless the active
            // domain is a managed one.
            if (mDomainHandler.getActiveUuid().isManagedDomain()) {
                mResetOrClearConfigButton.setEnabled(false);   
            } else {
                mResetOrClearConfigButton.setEnabled(vers.canSysReset());
            }
        } else {
            mResetOrClearConfigButton.setEnabled(false);
        }
    }

    /* implements ActionListener */

    @Override
	public void actionPerformed(ActionEvent event) {
        if (mIgnoreChanges)
            return;
        IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);

        String title = "Dante Controller Warning";
        String msg;
        String result;

        // The event source decides the action; the reset button's text then picks between the two
        // reset kinds.
        if (event.getSource() == mRebootButton) {
            if (conmonModel == null) {
            	// The buttons are disabled whenever the model is null, so a click then is not
            	// expected; with assertions off, the method just returns.
            	assert false;
                return;
            }

            msg = "<HTML>Are you sure you want to reboot <B>" + conmonModel.getDevice().getName() + "</B>?</HTML>";
            result = mDanteSwingApplication.getDialogs().queryYesNo(this, title, msg) ? "Yes" : "No";
            // user selected yes
            if (result == "Yes") {
                mConmonController.reboot(conmonModel.getDevice().getName());
            }
        } else if (event.getSource() == mResetOrClearConfigButton) {
            if (conmonModel == null) {
            	assert false;
                return;
            }

            if (event.getActionCommand().equals(ACTION_COMMAND_FACTORY_RESET)) {
                msg = "<HTML><B>Warning</B>: Resetting device <B>" + conmonModel.getDevice().getName() + "</B> will remove<BR><B>ALL</B> user-configured settings including all routing configuration.<BR>Are you sure you want to continue?</HTML>";
                result = mDanteSwingApplication.getDialogs().queryYesNo(this, title, msg) ? "Yes" : "No";
                // user selected yes
                if (result == "Yes") {
                    mConmonController.factoryReset(conmonModel.getDevice().getName());
                }
            } else if (event.getActionCommand().equals(ACTION_COMMAND_CLEAR_CONFIG)) {
                // Supported modes are read again at click time, since the device may have changed
                // since updatePane ran.
                IConmonModel.IClearConfig clearConfig = (IConmonModel.IClearConfig) conmonModel.componentAtIndex(COMPONENT_CLEAR_CONFIG);
                if (clearConfig == null) {
                    return;
                }
                int clearConfigModes = clearConfig.getSupportedModes();
                boolean simpleClearAvailable = false;
                boolean factoryResetAvailable = false;

                // If 2 bit is set then clear only flag is supported
                if ((clearConfigModes & 2) == 2) {
                    simpleClearAvailable = true;
                }

                // If 1 bit is set then factory flag is supported
                if ((clearConfigModes & 1) == 1) {
                    factoryResetAvailable = true;
                } 

                // The dialog is told whether reboot is currently enabled, along with the two
                // availability flags; a result of "Ok" means the user confirmed.
                result = mDanteSwingApplication.showClearConfigDialog(this, mRebootButton.isEnabled(),
                        simpleClearAvailable, factoryResetAvailable);
                // user selected Clear Config
                if (result == "Ok") {
                    int actionCommands = mDanteSwingApplication.getClearConfigActionCommands();
                    // The chosen options map as follows: bit 1 gives clear mode 2, bit 4 gives
                    // clear mode 1, and bit 4 is checked later so it wins. For example, commands 5
                    // give mode 1 after the extra warning, and commands 3 give mode 2 with routing
                    // preserved.
                    int clearMode = 0;
                    boolean preserveRouting = false;
                    if ((actionCommands & 1) == 1) {
                        clearMode = 2;
                    }
                    // Mode 1 wipes everything, so it needs a second yes/no confirmation, and "No"
                    // cancels the whole operation.
                    if ((actionCommands & 4) == 4) {
                        clearMode = 1;
                        msg = "<HTML><B>Warning</B>: Resetting device <B>" + conmonModel.getDevice().getName() + "</B> will remove<BR><B>ALL</B> user-configured settings including all routing configuration.<BR>Are you sure you want to continue?</HTML>";
                        result = mDanteSwingApplication.getDialogs().queryYesNo(this, title, msg) ? "Yes" : "No";
                        // if user selected no then do not clear config
                        if (result != "Yes")
                            return;
                    }
                    if ((actionCommands & 2) == 2) {
                        preserveRouting = true;
                    }
                    // If neither bit 1 nor bit 4 was set, the request goes out with clear mode 0.
                    mConmonController.clearConfig(conmonModel.getDevice().getName(), clearMode, preserveRouting);
                }
           }
        }
    }

    /**
     * Watches feature 1 of whichever device setDevice last handed over and refreshes the panel on
     * relevant changes.
     */
    class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(1);
        }

        @Override
		protected void onComponentUpdated(int featureId, int index) {
            // Only updates to components 0 and 12 refresh the panel; updates at any other index
            // are ignored.
            if (index == 0 || index == 12)
                updatePane();
        }

        @Override
		protected void onFeatureModelAdded(int featureId) {
            updatePane();
        }

        @Override
		protected void onFeatureModelRemoved(int featureId) {
            updatePane();
        }
    }
}

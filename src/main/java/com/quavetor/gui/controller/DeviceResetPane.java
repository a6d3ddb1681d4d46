/*
 * Shows a titled panel with a Reboot button and a second button that acts as either factory reset
 * or clear configuration, enabling them from the device's conmon model, the lock flag and the
 * active domain's capabilities. The inner DeviceObserver watches feature 1 and calls updatePane
 * when the model is added or removed, or when component 0 or 12 changes; setDevice, setLockStatus,
 * onDomainUpdate and localise also end in updatePane. updatePane stores the second button's
 * current role in its action command, and actionPerformed reads that command to pick the
 * confirmation dialog and the controller call. localise has to supply the bundle, because
 * updatePane and actionPerformed read their button text and dialog strings from it.
 */
package com.quavetor.gui.controller;

import com.quavetor.Pair;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.gui.util.RoundedComponent;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DeviceResetPane extends RoundedComponent implements ActionListener, IDanteConstants, IConmonConstants, IDialogConstants, ILocalisable, ThemeDesignUpdater {

	private static final long serialVersionUID = 1L;

	private static final String ACTION_COMMAND_FACTORY_RESET = "Factory Reset";
	private static final String ACTION_COMMAND_CLEAR_CONFIG = "Clear Config";
	private static final String ACTION_COMMAND_REBOOT = "Reboot";

	private ISwingApplication mDanteSwingApplication;
	private IConmonController mConmonController;
	private DeviceObserver mDeviceObserver;

	private JLabel mTitle;
	private JButton mRebootButton;
	private JButton mResetOrClearConfigButton;

	private boolean mIgnoreChanges;
	private boolean mIsLocked;

	private IDanteDomainHandler mDomainHandler;
	
	private ResourceBundle mBundle;
	
	private GroupLayout mLayout;

	private JPanel mButtonGroup;

	public DeviceResetPane(ISwingApplication swingApplication, IConmonController conmonController, IDanteDomainHandler domainHandler) {
		mDanteSwingApplication = swingApplication;
		mConmonController = conmonController;
		mDomainHandler = domainHandler;
		mDeviceObserver = new DeviceObserver();

		// Registers this pane so that updateThemeDesign is called when the theme changes.
		ThemeObserver.attach(this);

		mTitle = new JLabel();
		mTitle.setHorizontalAlignment(SwingConstants.LEADING);

		mRebootButton = new JButton();
		mRebootButton.setActionCommand(ACTION_COMMAND_REBOOT);
		mRebootButton.addActionListener(this);
		mRebootButton.setBackground(UIManager.getColor("TitlePane.background"));
		
		mResetOrClearConfigButton = new JButton();
		mResetOrClearConfigButton.setActionCommand(ACTION_COMMAND_FACTORY_RESET);
		mResetOrClearConfigButton.addActionListener(this);
		mResetOrClearConfigButton.setBackground(UIManager.getColor("TitlePane.background"));

		this.setLayout(new GridBagLayout());
		
		mButtonGroup = new JPanel();
		mButtonGroup.setBackground(UIManager.getColor("TitlePane.background"));
		mLayout = new GroupLayout(mButtonGroup);
		mButtonGroup.setLayout(mLayout);
		
		mLayout.setHorizontalGroup(mLayout.createSequentialGroup()
				.addComponent(mRebootButton)
				.addGap(25)
				.addComponent(mResetOrClearConfigButton));

		mLayout.setVerticalGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(mRebootButton)
				.addComponent(mResetOrClearConfigButton));
				
		// Linking the horizontal size gives both buttons the width of the wider one, so they stay
		// equal when the second button's text switches between factory reset and clear
		// configuration.
		mLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {mRebootButton,mResetOrClearConfigButton});
		
		addTitle(mTitle);
		SwingUtils.add(this, mButtonGroup, 0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 28, 0));
		updatePane();
	}

	class DeviceObserver extends AbstractDeviceObserver {
		public DeviceObserver() {
			// conmon feature
			super(1);
		}

		@Override
		protected void onComponentUpdated(int feature, int component) {
			// versions or clear-config component changed
			if (component == 0 || component == 12) {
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

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Sets the device whose features this pane will display
	 */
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
		// Visibility and tooltip are reset on every call because the branches below only ever hide
		// the button or add a tooltip; without this, a button hidden for one device would stay
		// hidden after switching to another.
		mResetOrClearConfigButton.setVisible(true);
		mResetOrClearConfigButton.setToolTipText(null);
		
		IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);
		if (conmonModel == null) {
			mRebootButton.setEnabled(false);
			mResetOrClearConfigButton.setEnabled(false);
			return;
		}

		IConmonModel.IVersions versions = conmonModel.getVersions();
		if (versions == null) {
			mRebootButton.setEnabled(false);
			mResetOrClearConfigButton.setEnabled(false);
			return;
		}

		// The lock is checked only once a model with versions exists, but each of these three
		// exits leaves both buttons disabled.
		if (mIsLocked) {
			mRebootButton.setEnabled(false);
			mResetOrClearConfigButton.setEnabled(false);
			return;
		}

		// Reboot needs both the device and the active domain to allow a system reset.
		mRebootButton.setEnabled(versions.canSysReset() && mDomainHandler.getActiveDomainCapabilities().canSysReset());
		
		if (versions.canClearConfig()) {
			IConmonModel.IClearConfig clearConfig = (IConmonModel.IClearConfig) conmonModel.componentAtIndex(COMPONENT_CLEAR_CONFIG);
			// Returning here keeps the text, command and enabled state left by the previous call
			// or by localise.
			if(clearConfig == null) {
				return;
			}
			int mClearConfigModes = clearConfig.getSupportedModes();
			// A supported-modes value of 0 means the device offers no clear mode, so the button is
			// hidden rather than disabled.
			if (mClearConfigModes == 0) {
				mResetOrClearConfigButton.setVisible(false);
			} else {
				mResetOrClearConfigButton.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.action.button.clearConfig.title"));
				mResetOrClearConfigButton.setActionCommand(ACTION_COMMAND_CLEAR_CONFIG);
				boolean canClearConfig = mDomainHandler.getActiveDomainCapabilities().canClearConfig();
				mResetOrClearConfigButton.setEnabled(canClearConfig);
				if(!canClearConfig) {
					mResetOrClearConfigButton.setToolTipText(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.action.button.clearCsonfig.tooltip"));
				}
			}
		} else if (versions.canSysReset()) {
			mResetOrClearConfigButton.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.action.button.factoryReset.title"));
			mResetOrClearConfigButton.setActionCommand(ACTION_COMMAND_FACTORY_RESET);
			// In a managed domain factory reset stays disabled even though the device supports it.
			if (mDomainHandler.getActiveUuid().isManagedDomain()) {
				mResetOrClearConfigButton.setEnabled(false);
			} else {
				mResetOrClearConfigButton.setEnabled(versions.canSysReset());
			}
		} else {
			mResetOrClearConfigButton.setEnabled(false);
		}

	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (mIgnoreChanges) {
			return;
		}
		// The model is read once for both buttons; the assert false lines mark a click with no
		// model as unexpected, since updatePane disables both buttons in that case, and with
		// assertions off they just return.
		IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);
		if (ae.getSource() == mRebootButton) {
			if (conmonModel == null) {
				assert false;
				return;
			}
			if (mDanteSwingApplication.getDialogs().queryYesNo(this, ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.reboot.query.popup.title"), "<HTML>"+
					MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.reboot.notice.popup.title"), conmonModel.getDevice().getName())+"</HTML>")) {
				mConmonController.reboot(conmonModel.getDevice().getName());
			}
		} else if (ae.getSource() == mResetOrClearConfigButton) {
			if (conmonModel == null) {
				assert false;
				return;
			}
			// The command was set by updatePane, so one button runs factory reset or clear
			// configuration depending on the device.
			if (ae.getActionCommand().equals(ACTION_COMMAND_FACTORY_RESET)) {	
				if (mDanteSwingApplication.getDialogs().queryYesNo(this, ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.reboot.query.popup.title"),  "<HTML>"+
						MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.reset.notice.popup.title"), conmonModel.getDevice().getName())+"</HTML>")) {
					mConmonController.factoryReset(conmonModel.getDevice().getName());
				}
			} else if (ae.getActionCommand().equals(ACTION_COMMAND_CLEAR_CONFIG)) {	
				IConmonModel.IClearConfig clearConfig = (IConmonModel.IClearConfig) conmonModel.componentAtIndex(COMPONENT_CLEAR_CONFIG);
				if(clearConfig == null) {
					return;
				}
				int modes = clearConfig.getSupportedModes();
				boolean canKeepIps = false;
				boolean canClearAll = false;
				// supported modes: bit 2 = keep IPs, bit 1 = clear all
				if ((modes & 2) == 2) {
					canKeepIps = true;
				}
				if ((modes & 1) == 1) {
					canClearAll = true;
				}

				// Without versions, clearing without a reboot is treated as unsupported and the
				// dialog receives false.
				IConmonModel.IVersions versions = conmonModel != null ? conmonModel.getVersions() :null;
				boolean canClearConfigWithoutReboot = versions!=null ? versions.canClearConfigWithoutReboot()  : false;
				// The Reboot button's enabled state, already combining device and domain support,
				// tells the dialog whether rebooting may be offered.
				Pair<String, Integer> results = showClearConfigDialog(this, mRebootButton.isEnabled(), canKeepIps, canClearAll, canClearConfigWithoutReboot);
				if (results.getFirst() == "Ok") {
					int command = results.getSecond();
					int clearMode = 0;
					boolean reboot = false;
					// selected options: bit 1 = keep IPs, bit 4 = clear all, bit 2 = reboot
					if ((command & 1) == 1) {
						clearMode = 2;
					}
					// Clear-all is tested after keep-IPs and overrides it: a command of 5 first
					// sets clearMode to 2 and then to 1, and asks for the extra confirmation; a
					// command of 3 gives clearMode 2 with reboot true.
					if ((command & 4) == 4) {
						clearMode = 1;
						if (!mDanteSwingApplication.getDialogs().queryYesNo(this, ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.reboot.query.popup.title"), 
								"<HTML>" + MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.reset.notice.popup.title"), conmonModel.getDevice().getName()) + "</HTML>")) {

							return;
						}
					}
					if ((command & 2) == 2) {
						reboot = true;
					}
					
					// A command of 0 still reaches this call, with clearMode 0 and reboot false.
					mConmonController.clearConfig(conmonModel.getDevice().getName(), clearMode, reboot);
				}
			}
		}
	}
	
	/**
	 * Show the ClearConfigDialog and block until the user has interacted with it.
	 *
	 * @return Pair<String, Integer> action, selected bitflags
	 */

	public Pair<String, Integer> showClearConfigDialog(JComponent parent, boolean isRebootEnabled, boolean canKeepIps, boolean canClearAll, boolean canClearConfigWithoutReboot) {
		// A null parent, or a top-level ancestor that is not a JFrame, gives a dialog with no owner.
		Component top = parent != null ? parent.getTopLevelAncestor() : null;
		// The dialog gets the current bundle both as an argument and through localise below.
		ClearConfigDialog clearConfigDialog = new ClearConfigDialog((top instanceof JFrame) ? (JFrame) top : null, mBundle, isRebootEnabled, canKeepIps, canClearAll, canClearConfigWithoutReboot, null, null);
		clearConfigDialog.localise(mBundle);
		clearConfigDialog.pack();
		clearConfigDialog.setVisible(true);
		// Action and selected flags are read after setVisible returns and before dispose.
		Pair<String, Integer> result = new Pair<String, Integer>(clearConfigDialog.getAction(), clearConfigDialog.getActionCommands());
		clearConfigDialog.dispose();
		return result;
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// The bundle is stored first because updatePane and later clicks read strings from it.
		mBundle = bundle;

		setTitle(ResourceBundleUtils.getString(mBundle,"deviceConfigPane.resdevice.title"));
		mRebootButton.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.action.button.reboot.title"));
		// The button starts with the factory reset text; updatePane below replaces it with clear
		// configuration when the device supports that.
		mResetOrClearConfigButton.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.action.button.factoryReset.title"));

		updatePane();
	}

	@Override
	public void updateThemeDesign() {
		// Only the button group is recoloured; the buttons keep the background set in the
		// constructor.
		mButtonGroup.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
	}
}

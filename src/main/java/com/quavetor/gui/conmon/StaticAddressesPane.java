/*
 * Swing panel that shows and edits the static IPv4 settings of one or two network interfaces of
 * the device chosen with setDevice, read from that device's conmon feature model. The nested
 * observer calls updatePane whenever the model or its versions or interfaces component changes.
 * updatePane picks the addresses to show, decides whether editing is allowed, rebuilds the
 * interface layout when the interface count changes, then refreshes the buttons. Edits in the
 * address panes fire change events that recompute Apply and Revert. Apply runs address checks,
 * warns about conflicts with other devices, asks for confirmation and sends each interface's
 * addresses to the controller, while Revert reloads the panes from the model.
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
import com.quavetor.dante.IDevices;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.NetworkInterfaceAddressesPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.net.Subnet;
import com.quavetor.net.Subnets;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StaticAddressesPane extends JPanel
implements 
IDanteConstants,
IConmonConstants,
IDialogConstants,
ActionListener, 
ChangeListener,
ILocalisable,
ThemeDesignUpdater
{
	private static final long				serialVersionUID				= 1L;
	/**
	 * Always true, so validate always runs its checks for static addresses.
	 */
	private static final boolean			PREVALIDATE_ADDRESSES			= true;

	private IConmonController					mConmonController;
	private ISwingApplication					mSwingApplication;
	private DeviceObserver					mDeviceObserver;
	private JComponent						mInterfacesPane; 
	/**
	 * Interface count the current layout was built for. Only buildInterfacesPane sets it, and
	 * actionPerformed loops over it when checking and applying addresses.
	 */
	private int								mNumInterfaces;
	/**
	 * Two panes are created once and reused across layout rebuilds. Index i matches interface
	 * index i in the model and in setInterfaceAddresses.
	 */
	private NetworkInterfaceAddressesPane[]	mNetworkInterfacesAddressesPanes;
	private JLabel							mDescription;
	private JButton							mApplyButton;
	private JButton							mRevertButton;
	/**
	 * Whether the address panes are editable. updatePane recomputes it and updateButtons uses it
	 * to decide whether to look at the model at all.
	 */
	private boolean							mEnabled;
	private boolean							mIsLocked;
	private IDanteDomainHandler				mDomainHandler;
	/**
	 * Cached domain capability. onDomainUpdate compares against it so it refreshes only when the
	 * capability actually flips.
	 */
	boolean									mCanConfigIPAddress;

	private IDevices						mDevices;

	private ResourceBundle 					mBundle;
	
	private JPanel mInterfacesPanel;

	/**
	 * Tracks the current device through the base class (setDevice/getDevice) and turns model
	 * events into full refreshes of the pane.
	 */
	class DeviceObserver extends AbstractDeviceObserver {
		/**
		 * The feature type here must match the getModel(FEATURE_CONMON) calls used throughout this class.
		 */
		public DeviceObserver() {
			// observe the conmon feature model
			super(1);
		}

		/**
		 * Updates to any other component type are ignored, since only versions and interfaces feed
		 * updatePane.
		 */
		@Override
		protected void onComponentUpdated(int featureType, int componentType) {
			// versions (0) or interfaces (1) component
			if (componentType == 0 ||
				componentType == 1) {
				updatePane();
			}
		}

		@Override
		protected void onFeatureModelAdded(int featureType) {
			// A model appearing means addresses can now be read, so the whole pane is recomputed.
			updatePane();
		}

		@Override
		protected void onFeatureModelRemoved(int featureType) {
			// Without a model, updatePane falls back to an empty, read-only view.
			updatePane();
		}
	}
	
	/**
	 * The panes must exist and have their change listener before layout. buildInterfacesPane(0)
	 * yields an empty panel and sets mNumInterfaces to 0, so the first updatePane, whose count is
	 * at least 1, forces a real rebuild.
	 */
	public StaticAddressesPane(IConmonController conmonController,
		ISwingApplication swingApplication,
		IDanteDomainHandler domainHandler,
        IDevices devices)
	{
		setOpaque(false);
		
		mConmonController = conmonController;
		mSwingApplication = swingApplication;
		mDomainHandler = domainHandler;
		mDevices = devices;
		// Captured up front so onDomainUpdate has a baseline to compare against.
		mCanConfigIPAddress = domainHandler.getActiveDomainCapabilities().canSetInterfaceIpv4Address();
		
		ThemeObserver.attach(this);
		
		mDeviceObserver = new DeviceObserver();
		mNetworkInterfacesAddressesPanes = new NetworkInterfaceAddressesPane[2];
		for (int i = 0; i < mNetworkInterfacesAddressesPanes.length; i++) {
			mNetworkInterfacesAddressesPanes[i] = new NetworkInterfaceAddressesPane();
			mNetworkInterfacesAddressesPanes[i].addChangeListener(this);
		}
		mInterfacesPane = new JPanel(new BorderLayout());
		mInterfacesPane.add(BorderLayout.CENTER, buildInterfacesPane(0));
		mInterfacesPane.setOpaque(false);
		mDescription = new JLabel();
		mDescription.setHorizontalAlignment(SwingConstants.CENTER);
		mDescription.setFont(mDescription.getFont().deriveFont(14.0F));
		mApplyButton = new JButton();
		mApplyButton.addActionListener(this);
		mRevertButton = new JButton();
		mRevertButton.addActionListener(this);
		
		// Layout comes before updatePane so that the components updatePane fills are already
		// placed.
		layoutComponents();
		updatePane();
	}
	
	private void layoutComponents()
	{
		GroupLayout layout = new GroupLayout(this);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		setLayout(layout);
		
		// Gives Apply and Revert the same width whatever their localised texts.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { mApplyButton, mRevertButton });
		
		// Unbounded zero-minimum gaps on both sides center the column of interfaces, description
		// and buttons horizontally.
		layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(mInterfacesPane, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE,
                    	GroupLayout.PREFERRED_SIZE)
                    .addComponent(mDescription, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE,
                    	GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(mApplyButton)
                        .addComponent(mRevertButton)))
                .addGap(0, 0, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(mInterfacesPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                	GroupLayout.PREFERRED_SIZE)
                .addComponent(mDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                	GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(mApplyButton)
                    .addComponent(mRevertButton)));
	}

	public void setDevice(IDevice device) {
		// Refreshes at once rather than waiting for a model event from the new device.
		mDeviceObserver.setDevice(device);
		updatePane();
	}

	public void setLockStatus(boolean isLocked) {
		// A locked device keeps its panes read-only; updatePane folds this into mEnabled.
		mIsLocked = isLocked;
		updatePane();
	}
	
	/**
	 * Handles domain updates.
	 */
	public void onDomainUpdate() {
		// If the capabilities have changed then update our view
		if (mCanConfigIPAddress != this.mDomainHandler.getActiveDomainCapabilities().canSetInterfaceIpv4Address()) {
			// Stored before the refresh, although updatePane also re-reads it.
			mCanConfigIPAddress = this.mDomainHandler.getActiveDomainCapabilities().canSetInterfaceIpv4Address();
			updatePane();
		}
	}

	/**
	 * Update our interface based on the device.
	 */
	private void updatePane() {
		// Starts from a read-only view with no addresses and a single interface, then enables
		// editing only if every check below passes.
		IDevice device = mDeviceObserver.getDevice();
		IConmonModel conmonModel = null;
		IConmonModel.IVersions versions = null;
		IConmonModel.IInterfaces interfaces = null;
		// One slot per pane. A slot left null is handed to its pane as-is when no address data was
		// found.
		INetworkInterfaceAddresses[] addresses = {null, null};
		mEnabled = false;
		// Defaults to 1 so that a missing device or model still shows one unlabeled pane.
		int numInterfaces = 1;
		String description = "";

		// Types 3 and 4, and type 5, get only a message and skip the model entirely, leaving
		// mEnabled false.
		int deviceType = DeviceUtils.getDeviceType(device);

		// Some device types don't support setting the IP addresses at all
		if(deviceType == 3 || deviceType == 4){
			description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.unsupported.description.title");
		}else if(deviceType == 5){
			description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.lakeController.description.title");
		} else {	
			conmonModel = (device != null) ? (IConmonModel)device.getModel(FEATURE_CONMON) : null;
	
			if (conmonModel != null) {
				versions = (IConmonModel.IVersions)conmonModel.componentAtIndex(COMPONENT_VERSIONS);
				interfaces = (IConmonModel.IInterfaces)conmonModel.componentAtIndex(COMPONENT_INTERFACES);
			}
	
			if (conmonModel != null) {
				if (versions != null) {
					boolean hasStaticIp = versions.hasStaticIp();
					// Type 2 is treated as read-only even when the versions report writable static
					// IP.
					boolean hasReadOnlyStaticIp = versions.hasReadOnlyStaticIp() || (deviceType == 2);
	
					if (hasStaticIp) {
						if (interfaces != null) {
							numInterfaces = interfaces.numInterfaces();
							// Editable only when writable and unlocked. The domain check after
							// this can still turn it off.
							mEnabled = !hasReadOnlyStaticIp && !mIsLocked;
							for (int i = 0; i < numInterfaces; i++) {
								IConmonModel.IInterfaces.IInterface networkInterface = interfaces.interfaceAtIndex(i);
								INetworkInterfaceAddresses now = networkInterface.getAddresses();
								INetworkInterfaceAddresses reboot = networkInterface.getAddressesReboot();
								if (reboot != null) {
									assert(now != null);
									if (!reboot.equalConfig(now)) {
										// We are rebooted and waiting for the settings to take effect
										description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.rebootWaiting.description.title");
										// Display the new settings so that we can read what we set
										addresses[i] = reboot;
									} else {
										// The active settings now match the reboot settings
										addresses[i] = now;
									}
								} else {
									// The reboot settings have not yet been set 
									addresses[i] = now;
								}
							}
							// Set after the loop, so for read-only devices this message replaces
							// any reboot-waiting message.
							if (hasReadOnlyStaticIp) {
								description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.unsupported.description.title");
							}
						} else {
							description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.retrievingInterface.description.title");
						}
					} else {
						// The interfaces are still counted so the layout matches the device, even
						// though the panes stay empty and read-only.
						if (interfaces != null) {
							numInterfaces = interfaces.numInterfaces();
						}
						description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.unsupported.description.title");
					}
				} else {
					description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.retrievingModel.description.title");
				}
			}
		}
		
		// If we can't change the interface via the current mode,
		// set our read only state	
		mCanConfigIPAddress = this.mDomainHandler.getActiveDomainCapabilities().canSetInterfaceIpv4Address();
		// Refreshing the cached capability here keeps onDomainUpdate's comparison current. The
		// access-denied text appears only when editing would otherwise have been allowed.
		if (mEnabled && !mCanConfigIPAddress)
		{
			mEnabled = false;
			description = ResourceBundleUtils.getString(mBundle,"device.main.deviceReset.pane.accessDenied.description.title");
		}

		// Changes the padding in the ip address pane to increase the gap between the addresses and description
		if (description.length() > 4) {
			// A description longer than 4 characters gets padding to separate it from the
			// addresses. The empty string used when no message applies gets none.
			mDescription.setBorder(new EmptyBorder(-6, 0, 3, 0));
		} else if (description.length() <= 4) {
			mDescription.setBorder(new EmptyBorder(0,0,0,0));
		}
		
		// Uses the new count, not mNumInterfaces. The panes keep their data when the layout is
		// rebuilt, because the rebuild reuses the same pane objects.
		for (int i = 0; i < numInterfaces; i++) {
			mNetworkInterfacesAddressesPanes[i].setNetworkInterfaceAddresses(addresses[i]);
			mNetworkInterfacesAddressesPanes[i].setAddressesEnabled(mEnabled);	
		}
		// Rebuilds only when the count changes, so routine updates do not rebuild the layout.
		if (mNumInterfaces != numInterfaces) {
			mInterfacesPane.removeAll();
			mInterfacesPane.add(BorderLayout.CENTER, buildInterfacesPane(numInterfaces));
			// Needed after removeAll and add so the container lays out the new panel.
			mInterfacesPane.revalidate();
		}
		
		// Turn the description into HTML, so that it will word wrap.
		mDescription.setText("<HTML><TABLE><TR><TD>" + description + "</TR></TD></TABLE></HTML>");

		// And update the button status
		updateButtons();
	}

	
	/**
	 * Build interfaces pane.
	 */
	private Component buildInterfacesPane(int numInterfaces)
	{
		// Recording the count here is what lets updatePane detect later count changes.
		mNumInterfaces = numInterfaces;
		mInterfacesPanel = new JPanel();
		mInterfacesPanel.setOpaque(false);
		GroupLayout layout = new GroupLayout(mInterfacesPanel);
		mInterfacesPanel.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		
		GroupLayout.Group	labelVerticalGroup = null;
		GroupLayout.Group verticalGroup;
		GroupLayout.Group addressConfigVerticalGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		// Interface name labels appear only when there is more than one interface, as a row above
		// the panes.
		boolean labelInterfaces = (numInterfaces > 1);
		if (labelInterfaces) {
			labelVerticalGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			verticalGroup = layout.createSequentialGroup();
			verticalGroup.addGroup(labelVerticalGroup);
			verticalGroup.addGroup(addressConfigVerticalGroup);
		} else {
			// With no labels, a single parallel row holds the panes.
			verticalGroup = addressConfigVerticalGroup;
		}
		
		GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
		for (int i = 0; i < numInterfaces; i++) {
			// Without labels, each pane goes straight into the horizontal sequence. With labels,
			// each interface gets a leading-aligned column of label over pane.
			GroupLayout.Group interfaceHorizontalGrp = horizontalGroup;
			if (i != 0) {
				// Between interfaces the gap prefers 40 pixels and may grow without limit.
				horizontalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 40, Short.MAX_VALUE);
			}
			if (labelInterfaces) {
				// The label for interface i is NETWORK_NAMES[i].
				JLabel label = new JLabel(NETWORK_NAMES[i]);
				label.setBorder(new EmptyBorder(0, 2, 0, 0));
				labelVerticalGroup.addComponent(label);
				interfaceHorizontalGrp = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
				interfaceHorizontalGrp.addComponent(label);
				horizontalGroup.addGroup(interfaceHorizontalGrp);
			}
			addressConfigVerticalGroup.addComponent(mNetworkInterfacesAddressesPanes[i]);
			interfaceHorizontalGrp.addComponent(mNetworkInterfacesAddressesPanes[i]);
		}
		layout.setHorizontalGroup(horizontalGroup);
		layout.setVerticalGroup(verticalGroup);
		
		// The same panel is also kept in mInterfacesPanel.
		return mInterfacesPanel;
	}
	
	/**
	 * Validates network interface addresses.
	 *
	 * @param 	addresses	Addresses.
	 * @return	Returns true if the addresses are valid.
	 */
	private boolean validate(INetworkInterfaceAddresses addresses)
	{
		// Addresses that are not static pass at once. A static one passes only with a non-null
		// unicast IP whose first octet is non-zero and a non-null, well-formed netmask.
		// actionPerformed repeats the netmask check and adds reserved-range checks on Apply.
		if (!PREVALIDATE_ADDRESSES) {
			return true;
		}
		if (!addresses.isStatic()) {
			return true;
		}
		if (addresses.getIpAddress() == null) {
			return false;
		}
		if (addresses.getNetmask() == null) {
			return false;
		}
		if (!addresses.getIpAddress().isUnicast()) {
			return false;
		}
		if (addresses.getIpAddress().isFirstOctetZero()) {
			return false;
		}
		if (!addresses.getNetmask().isNetmask()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Updates buttons.
	 */
	private void updateButtons()
	{
		// Returns before touching the model, which may be missing whenever mEnabled is false.
		if (!mEnabled) {
			mApplyButton.setEnabled(false);
			mRevertButton.setEnabled(false);
			return;
		}
		
		// mEnabled becomes true only where updatePane found a device, model and interfaces
		// component, which these asserts restate.
		IDevice device = mDeviceObserver.getDevice();
		assert(device != null);
		IConmonModel conmonModel = (IConmonModel)device.getModel(FEATURE_CONMON);
		assert(conmonModel != null);
		IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces)conmonModel.componentAtIndex(COMPONENT_INTERFACES);
		assert(interfaces != null);

		boolean changes = false;
		boolean valid = true;
		// Each pane value is compared with the reboot settings if present, otherwise the current
		// ones, matching what updatePane loaded. A null pane value counts as neither a change nor
		// invalid.
		for (int i = 0; i < interfaces.numInterfaces(); i++) {
			INetworkInterfaceAddresses now = interfaces.interfaceAtIndex(i).getAddresses();
			INetworkInterfaceAddresses reboot = interfaces.interfaceAtIndex(i).getAddressesReboot();
			INetworkInterfaceAddresses next = mNetworkInterfacesAddressesPanes[i].getNetworkInterfaceAddresses();
			boolean nextValid = mNetworkInterfacesAddressesPanes[i].isNetworkInterfaceAddressesValid();
			if (next != null) {
				// Before we have been rebooted the controls show the "now" settings, after a reboot they
				// show the "reboot" settings - so compare with whatever is showing in the controls.
				if (reboot != null) {
					if (!next.equalConfig(reboot)) {
						changes = true;
					}
				} else {
					if (!next.equalConfig(now)) {
						changes = true;
					}
				}
				// A pane is valid only if it reports valid input and validate accepts it; one
				// invalid interface disables Apply.
				valid = valid && nextValid && validate(next);
			}
		}

		// Revert needs only a difference from the model, while Apply also needs every edited
		// interface to be valid.
		mApplyButton.setEnabled(changes && valid);
		mRevertButton.setEnabled(changes);
	}

	/**
	 * Handles action events.
	 */
	@Override
    public void actionPerformed(ActionEvent ae) {
		
		// Any other source, which is Revert, just reloads the model values into the panes.
		if (ae.getSource() == mApplyButton) {
			
			IDevice device = mDeviceObserver.getDevice();
			assert(device != null);
			String deviceName = device.getName();

			// Placeholder until interface 0 replaces it; it is only read when there are two
			// interfaces.
			IpAddress primaryAddress = new IpAddress(new int[] { 0, 0, 0, 0 });
			boolean primaryIsStatic = false;
			
			for (int i = 0; i < mNumInterfaces; i++) {
				// Validate the IP address
				NetworkInterfaceAddressesPane	networkInterfaceAddressesPane;
				INetworkInterfaceAddresses		addresses;
				IpAddress						ipAddress;

				networkInterfaceAddressesPane = mNetworkInterfacesAddressesPanes[i];
				addresses = networkInterfaceAddressesPane.getNetworkInterfaceAddresses();
				ipAddress = addresses.getIpAddress();

				if (addresses.isStatic()) {
					
					// this network subnet
					if (Subnets.THIS_NETWORK.contains(ipAddress)) {
						mSwingApplication.getDialogs().showError(this, 
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.thisNetworkSubnet"));
						return;
					}
	
					// localhost subnet
					if (Subnets.LOCALHOST.contains(ipAddress)) {
						mSwingApplication.getDialogs().showError(this, 
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.localhostSubnet"));
						return;
					}
	
					// multicast subnet
					if (Subnets.MULTICAST.contains(ipAddress)) {
						mSwingApplication.getDialogs().showError(this, 
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.multicastSubnet"));
						return;
					}
	
					// future use subnet
					if (Subnets.FUTURE_USE.contains(ipAddress)) {
						mSwingApplication.getDialogs().showError(this, 
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.futureUseSubnet"));
						return;
					}
	
					// local broadcast
					if (ipAddress.isLocalBroadcast()) {
						mSwingApplication.getDialogs().showError(this, 
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.localBroadcast"));
						return;
					}
	
					// netmask
					IpAddress netmask = addresses.getNetmask();
					if (!netmask.isNetmask()) {
						mSwingApplication.getDialogs().showError(this, ResourceBundleUtils.getString(mBundle,"ipAddress.error.invalidNetmask"));
						return;
					}
					// subnet
					Subnet subnet = new Subnet(ipAddress, netmask);
					// NETWORK ADDR
					if (SafeEquals.safeEquals(ipAddress, subnet.getNetworkAddress())) {
						mSwingApplication.getDialogs().showError(this,
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.subnetNetworkAddress"));
						return;
					}
					// BROADCAST ADDR
					if (SafeEquals.safeEquals(ipAddress, subnet.getBroadcastAddress())) {
						mSwingApplication.getDialogs().showError(this,
							ResourceBundleUtils.getString(mBundle,"ipAddress.error.subnetBroadcastAddress"));
						return;
					}
	
					// link local
					if (DeviceUtils.isInvalidLinkLocal(ipAddress, i)) {
						if (i == 0) {
							mSwingApplication.getDialogs().showError(this,
								ResourceBundleUtils.getString(mBundle,"ipAddress.error.primaryLinkLocal"));
						} else {
							mSwingApplication.getDialogs().showError(this,
								ResourceBundleUtils.getString(mBundle,"ipAddress.error.secondaryLinkLocal"));
						}
						return;
					}
				}
				// same ip address on different interfaces (unicast check only)
				if (mNumInterfaces > 1 && i == 0) {
                    primaryAddress = ipAddress;
                    primaryIsStatic = addresses.isStatic();
				} else if (mNumInterfaces > 1 && i == 1) {
					IpAddress secondaryAddress = ipAddress;
					if (primaryIsStatic && addresses.isStatic() && (secondaryAddress.equals(primaryAddress))) {
						mSwingApplication.getDialogs().showError(this, ResourceBundleUtils.getString(mBundle,"ipAddress.error.sameIp"));
						return;
					}
				}
			}

			// prompt
			List<String> promptLines = new ArrayList<>();
			// The first line has the device name filled in and the second is fixed text.
			promptLines.addAll(Arrays.asList(MessageFormat.format(
				ResourceBundleUtils.getString(mBundle,"ipAddress.confirm.change.line1"), 
				deviceName),
				ResourceBundleUtils.getString(mBundle,"ipAddress.confirm.change.line2")));
			// Is the ip address already in use?
			IDevice otherDeviceWithIp = null;
			// Set after the match test in the same iteration, and both loops stop right after a
			// match, so it ends as the conflicting address.
			IpAddress conflictIp = null;

			// Checks every other device against each static address being applied, stopping at the
			// first device that already has one of them.
			for (int i = 0; otherDeviceWithIp == null && i < mDevices.numDevices(); i++) {
				IDevice deviceToCheck = mDevices.deviceAtIndex(i);
				if (!deviceToCheck.equals(device)) {
					for (int j = 0; otherDeviceWithIp == null &&  j < mNumInterfaces; j++) {
						NetworkInterfaceAddressesPane networkInterfaceAddressesPane = mNetworkInterfacesAddressesPanes[j];
						INetworkInterfaceAddresses addresses = networkInterfaceAddressesPane.getNetworkInterfaceAddresses();
						IpAddress ipAddress = addresses.getIpAddress();
						if (addresses.isStatic()) {			
							if (DeviceUtils.hasIpAddress(deviceToCheck, ipAddress)) {
								otherDeviceWithIp = deviceToCheck;
							}
							conflictIp = ipAddress;
						}
					}
				}
			}
			if(otherDeviceWithIp != null){
				// The conflict warning and a blank spacer line are put in front of the normal
				// confirmation lines.
				promptLines.addAll(0, Arrays.asList(
					MessageFormat.format(
						ResourceBundleUtils.getString(mBundle,"ipAddress.confirm.conflict.line1"),
						conflictIp.toString(),
						otherDeviceWithIp.getName()),
					ResourceBundleUtils.getString(mBundle,"ipAddress.confirm.conflict.line2"),
					""
				));
			}
			
			// The lines are joined with HTML line breaks. Answering no returns before the buttons
			// are disabled, so the edits stay pending.
			if (!mSwingApplication.getDialogs().queryYesNo(this, mSwingApplication.getName(), "<html>" + promptLines.stream().collect(Collectors.joining("<br>")) + "</html>")) {
				return;
			}

			// apply the addresses of each interface
			for (int i = 0; i < mNumInterfaces; i++) {
				NetworkInterfaceAddressesPane networkInterfaceAddressesPane = mNetworkInterfacesAddressesPanes[i];
				INetworkInterfaceAddresses addresses = networkInterfaceAddressesPane.getNetworkInterfaceAddresses();
				// Each interface is sent separately by device name and interface index.
				mConmonController.setInterfaceAddresses(device.getName(), i, addresses);
			}
		} else {
			updatePane();
		}

		// Reached after a confirmed Apply or a Revert. The buttons stay off until the next edit or
		// model refresh re-enables them.
		mApplyButton.setEnabled(false);
		mRevertButton.setEnabled(false);
	}

	/**
	 * Handles change events.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		// some change to the components of the panels
		updateButtons();
	}

	/**
	 * Localises the UI.
	 */
	@Override
	public void localise(ResourceBundle bundle) {
		// Stored even when null, but only a non-null bundle triggers the refresh that rebuilds the
		// description and button texts.
		mBundle = bundle;
		if (mBundle != null) {
			updatePane();
			mApplyButton.setText(
				ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.apply.action.button.title"));
			mRevertButton.setText(
				ResourceBundleUtils.getString(mBundle, "device.main.deviceReset.pane.revert.action.button.title"));
			// Both panes are localised, including one not currently shown, so it has texts when
			// the interface count grows.
			for (NetworkInterfaceAddressesPane item : mNetworkInterfacesAddressesPanes) {
				item.localise(bundle);
			}
		}
	}

	/**
	 * Updates the theme design.
	 */
	@Override
	public void updateThemeDesign() {
		// Covers both reused panes, shown or not, so a pane added back later already has the
		// current theme.
		for (int i = 0; i < mNetworkInterfacesAddressesPanes.length; i++) {
			NetworkInterfaceAddressesPane pane = mNetworkInterfacesAddressesPanes[i];
			SwingUtilities.updateComponentTreeUI(pane);
		}
	}
	
}

/*
 * Shows and edits whether a device's clock sends PTP unicast delay requests, either as one
 * device-wide choice or as separate PTPv1 and PTPv2 choices for per-port devices. setDevice,
 * setLockStatus, onDomainUpdate, localise and the device observer's callbacks all lead to
 * updatePane. updatePane builds a status snapshot from the device's conmon clock model, picks the
 * matching layout, and sets which combos are enabled, what they show and the description text.
 * When the user changes a combo, the shared action listener re-reads the status and calls the
 * controller only if the choice differs from the model. mUserSelection stops the listener from
 * acting while updatePane sets selections itself.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.conmon.model.IConmonModel.IClock;
import com.quavetor.conmon.model.IConmonModel.IClock.IPortExt2;
import com.quavetor.conmon.model.IConmonModel.IVersions;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.RoundedComponent;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This pane contains the controls for unicast clocking related parameters
 * 
 */
public class UnicastClockingPane extends RoundedComponent implements ILocalisable {

	/**
	 * These placeholder labels are shown until localise replaces them through
	 * ClockingOption.setLabel.
	 */
	private static final String OPTION_ENABLED = "Enabled";
	private static final String OPTION_DISABLED = "Disabled";
	private static final long serialVersionUID = 4196016573806820783L;

	/**
	 * When true, updatePane disables every combo, whatever the active domain allows.
	 */
	private boolean mLocked = false;
	private IDevice			mDevice = null;
	private DeviceObserverImpl mObserver = new DeviceObserverImpl();
	/**
	 * True only while setDevice moves the observer to a new device, so observer callbacks fired
	 * then skip the refresh; setDevice calls updatePane once afterwards.
	 */
	private boolean			mDeviceChanging;
	private IConmonController	mConmonController;
	private IDanteDomainHandler	mDomainHandler;

	public JLabel			mTitle;
	private JTextPane		mDescription;
	/**
	 * Set only by localise, so text lookups in updatePane use whatever bundle was last given
	 * there.
	 */
	private ResourceBundle	mBundle;
	private ClockingOption	mOptionEnabled;
	private ClockingOption	mOptionDisabled;
	private GroupLayout		mLayout;

	private JLabel mLabel;

	private JLabel mPtpV1Label;
	private JLabel mPtpV2Label;
	private JComboBox<ClockingOption> mAvailableValues;
	private JComboBox<ClockingOption> mPtpV1AvailableValues;
	private JComboBox<ClockingOption> mPtpV2AvailableValues;
	/**
	 * Cleared by updatePane around its own setSelectedItem calls, so the listener ignores the
	 * events those calls fire.
	 */
	private boolean mUserSelection = true;
	/**
	 * Null until the first refresh, so the first call to updateComponentLayout always builds a
	 * layout; after that it records which layout is installed.
	 */
	private Boolean mHasPerPortUnicastDelayRequests = null;
	
	/**
	 * Snapshot for one PTP version, or for the whole device, that the action listener uses to
	 * decide whether a controller call is needed.
	 */
	private static interface IUnicastDelayRequestStatus {
		boolean isPerPort();
		boolean isAvailable();
		boolean isEnabled();
		boolean isInconsistent();
		boolean isPending();
	}
	
	/**
	 * Fixed snapshot built once by getUnicastDelayRequestStatus; the constructor sets every field.
	 */
	private final class IUnicastDelayRequestStatusImpl implements IUnicastDelayRequestStatus {
		private boolean mAvailable = false;
		private boolean mPending = true;
		private boolean mEnabled = false;
		private boolean mInconsistent = false;
		private boolean mPerPort = false;
	
		public IUnicastDelayRequestStatusImpl(boolean isPerPort, boolean isAvailable, boolean isPending, boolean isEnabled, boolean isInconsistent) {
			mPerPort = isPerPort;
			mAvailable = isAvailable;
			mPending = isPending;
			mEnabled = isEnabled;
			mInconsistent = isInconsistent;
		}
		
		@Override
		public boolean isPending() {
			return mPending;
		}

		@Override
		public boolean isInconsistent() {
			return mInconsistent;
		}

		@Override
		public boolean isEnabled() {
			return mEnabled;
		}

		@Override
		public boolean isAvailable() {
			return mAvailable;
		}
		
		@Override
		public boolean isPerPort() {
			return mPerPort;
		}
	}
	
	/**
	 * Mutable state for one entry of DeviceUnicastDelayRequestStatus, filled in while the clock's
	 * ports are scanned.
	 */
	private final class PortVersionUnicastDelayRequestStatus {
		private boolean mAvailable = false;
		private boolean mEnabled = false;
		private boolean mInconsistent = false;
		
		public PortVersionUnicastDelayRequestStatus() {}
		
		public void setAvailable(boolean available) {
			mAvailable = available;
		}
		
		public void setEnabled(boolean enabled) {
			mEnabled = enabled;
		}
		
		public void setInconsistent(boolean inconsistent) {
			mInconsistent = inconsistent;
		}
		
		public boolean isAvailable() {
			return mAvailable;
		}
		
		public boolean isEnabled() {
			return mEnabled;
		}
		
		public boolean isInconsistent() {
			return mInconsistent;
		}
	}
	
	/**
	 * Entry 0 holds the device-wide state and entries 1 and 2 hold PTP versions 1 and 2, so the
	 * array can be indexed directly by the port's PTP version.
	 */
	private final class DeviceUnicastDelayRequestStatus {
		private boolean mPerPort = false;
		/**
		 * Starts as pending and is cleared once the clock reports a uuid or the device turns out
		 * to have no conmon.
		 */
		private boolean mPending = true;
		private PortVersionUnicastDelayRequestStatus[] mPortVersionStatuses = new PortVersionUnicastDelayRequestStatus[3];
		
		public DeviceUnicastDelayRequestStatus() {
			for (int i = 0; i < mPortVersionStatuses.length; i++) {
				mPortVersionStatuses[i] = new PortVersionUnicastDelayRequestStatus();
			}
		}
		
		public void setPerPort(boolean perPort) {
			mPerPort = perPort;
		}
		
		public void setPending(boolean pending) {
			mPending = pending;
		}
		
		/**
		 * Indexes outside 0 to 2 are ignored here; setEnabled and setInconsistent index the array
		 * directly, so callers must pass 0, 1 or 2 to them.
		 */
		public void setAvailable(int portVersion, boolean available) {
			if(portVersion >= mPortVersionStatuses.length || portVersion < 0)
				return;
			mPortVersionStatuses[portVersion].setAvailable(available);
		}
		
		public void setEnabled(int portVersion, boolean enabled) {
			mPortVersionStatuses[portVersion].setEnabled(enabled);
		}
		
		public void setInconsistent(int portVersion, boolean inconsistent) {
			mPortVersionStatuses[portVersion].setInconsistent(inconsistent);
		}
		
		public boolean isPerPort() {
			return mPerPort;
		}
		
		public boolean isPending() {
			return mPending;
		}
		
		public PortVersionUnicastDelayRequestStatus[] getPortVersionStatuses() {
			return mPortVersionStatuses;
		}
	}

	/**
	 * equals is not overridden, so the listener's equals checks compare by identity with the two
	 * shared instances.
	 */
	private static class ClockingOption {
		private String label;

		public ClockingOption(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * localise changes the label in place; the combos display it through toString.
		 */
		public void setLabel(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}
	
	/**
	 * One listener serves all three combos and tells them apart by event source.
	 */
	private ActionListener	mActionListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Events fired by updatePane's own setSelectedItem calls end here, so showing the
			// model's state never writes back to the device.
			if (!mUserSelection)
				return;
			else if(e.getSource() == mPtpV1AvailableValues) {
				// Reads live PTPv1 state. A call is sent only when the choice differs from the
				// model: if ports are already enabled and the user picks Enabled, nothing is sent.
				IUnicastDelayRequestStatus status = getUnicastDelayRequestStatus(mDevice, 1);
				if (mOptionEnabled.equals(mPtpV1AvailableValues.getSelectedItem())) {
					if(status.isAvailable() && !status.isEnabled()) {
						mConmonController.setClockV1UnicastDelayRequests(mDevice.getName(), true);
					}
				} else {
					if(status.isAvailable() && status.isEnabled()){
						mConmonController.setClockV1UnicastDelayRequests(mDevice.getName(), false);
					}
				}
			}
			else if(e.getSource() == mPtpV2AvailableValues) {
				IUnicastDelayRequestStatus status = getUnicastDelayRequestStatus(mDevice, 2);
				if (mOptionEnabled.equals(mPtpV2AvailableValues.getSelectedItem())) {
					if(status.isAvailable() && !status.isEnabled()) {
						mConmonController.setClockV2UnicastDelayRequests(mDevice.getName(), true);
					}
				} else {
					if(status.isAvailable() && status.isEnabled()){
						mConmonController.setClockV2UnicastDelayRequests(mDevice.getName(), false);
					}
				}
			} else if (e.getSource() == mAvailableValues) {
				// Device-wide path; the one-argument overload passes a null version, which yields
				// an available status only for devices without per-port support.
				IUnicastDelayRequestStatus status = getUnicastDelayRequestStatus(mDevice);
				if (mOptionEnabled.equals(mAvailableValues.getSelectedItem())) {
					if(status.isAvailable() && !status.isEnabled()) {
						mConmonController.setClockUnicastDelayRequests(mDevice.getName(), true);
					}
				} else {
					if(status.isAvailable() && status.isEnabled()){
						mConmonController.setClockUnicastDelayRequests(mDevice.getName(), false);
					}
				}
			}
		}

	};

	/**
	 * Constructor
	 */
	public UnicastClockingPane(IConmonController conmonController, IDanteDomainHandler domainHandler) {
		mConmonController = conmonController;
		mDomainHandler = domainHandler;

		// title

		mTitle = new JLabel();
		
		// A read-only, transparent text pane with no border, used to show status messages below
		// the combos.
		mDescription = new JTextPane();
		mDescription.setEditable(false);
		mDescription.setFocusable(false);
		mDescription.setOpaque(false);
		mDescription.setBorder(null);

		// Requests centred alignment for the description's paragraph.
		StyledDocument doc = mDescription.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
		// values
		mOptionEnabled = new ClockingOption(OPTION_ENABLED);
		mOptionDisabled = new ClockingOption(OPTION_DISABLED);
		
		mLabel = new JLabel();
		mLabel.setHorizontalAlignment(SwingConstants.TRAILING);	
		// The same two option instances are added to all three combos, so selection checks can use
		// identity.
		mAvailableValues = new JComboBox<>();
		// Add all items in priority order
		mAvailableValues.addItem(mOptionEnabled);
		mAvailableValues.addItem(mOptionDisabled);
		mAvailableValues.addActionListener(mActionListener);
		
		mPtpV1Label = new JLabel();
		mPtpV1Label.setHorizontalAlignment(SwingConstants.TRAILING);
		mPtpV2Label = new JLabel();
		mPtpV2Label.setHorizontalAlignment(SwingConstants.TRAILING);
		
		mPtpV1AvailableValues = new JComboBox<>();
		// Add all items in priority order
		mPtpV1AvailableValues.addItem(mOptionEnabled);
		mPtpV1AvailableValues.addItem(mOptionDisabled);
		mPtpV1AvailableValues.addActionListener(mActionListener);
		
		mPtpV2AvailableValues = new JComboBox<>();
		// Add all items in priority order
		mPtpV2AvailableValues.addItem(mOptionEnabled);
		mPtpV2AvailableValues.addItem(mOptionDisabled);
		mPtpV2AvailableValues.addActionListener(mActionListener);
		
		
		
		
		// Only the layout manager is created here; updateComponentLayout adds the groups once it
		// is known whether the device has per-port settings.
		mLayout = new GroupLayout(this);
		mLayout.setAutoCreateGaps(true);
		mLayout.setAutoCreateContainerGaps(true);
		setLayout(mLayout);
	}

	/**
	 * Returns early when the wanted mode is already installed, so repeated refreshes keep the
	 * components. Otherwise removeAll clears the pane and the new groups add back only the
	 * components they name.
	 */
	protected void updateComponentLayout(boolean isPerPort) {
		if ((mHasPerPortUnicastDelayRequests != null) && (mHasPerPortUnicastDelayRequests == isPerPort))
			return;
		
		mHasPerPortUnicastDelayRequests = isPerPort;
		
		// Unboxes the flag just set from isPerPort, so it is never null here.
		if (mHasPerPortUnicastDelayRequests) {
			removeAll();
			
			// layout
			mLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { mPtpV1AvailableValues, mPtpV2AvailableValues });
			
			// Stretchable gaps on both sides centre the PTPv1/PTPv2 label and combo columns, and
			// the description spans the full width below them.
			mLayout.setHorizontalGroup(mLayout
					.createParallelGroup(Alignment.CENTER)
					.addGap(0, 0, Short.MAX_VALUE)
					.addGroup(
							mLayout.createSequentialGroup()
								.addGroup(mLayout.createParallelGroup(Alignment.TRAILING)
										.addComponent(mPtpV1Label)
										.addComponent(mPtpV2Label))
								.addGroup(
										mLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(mPtpV1AvailableValues,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(mPtpV2AvailableValues,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGap(0, 0, Short.MAX_VALUE)
					.addComponent(mDescription, 0, 0, Short.MAX_VALUE));
			
			// One baseline-aligned row per PTP version, then the description.
			mLayout.setVerticalGroup(mLayout
					.createSequentialGroup()
					.addGroup(
							mLayout.createParallelGroup(Alignment.BASELINE).addComponent(mPtpV1Label).addComponent(mPtpV1AvailableValues))
					.addGroup(
							mLayout.createParallelGroup(Alignment.BASELINE).addComponent(mPtpV2Label).addComponent(mPtpV2AvailableValues))
					.addComponent(mDescription));
		} else {
			// Single row of label and combo, centred by stretchable gaps, with the description
			// below it.
			removeAll();
			
			// layout
			mLayout.setHorizontalGroup(mLayout
					.createParallelGroup(Alignment.LEADING)
					.addGroup(
							mLayout.createSequentialGroup()
									.addGap(0, 0, Short.MAX_VALUE)
									.addComponent(mLabel)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(mAvailableValues, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
					.addComponent(mDescription, 0, 0, Short.MAX_VALUE));
			
			mLayout.setVerticalGroup(mLayout
					.createSequentialGroup()
					.addGroup(
							mLayout.createParallelGroup(Alignment.BASELINE).addComponent(mLabel)
									.addComponent(mAvailableValues))
					.addComponent(mDescription));
		}

	}
	
	/**
	 * Compares by reference, so passing the current device again does nothing.
	 */
	public void setDevice(IDevice device) {
		if (device != mDevice) {
			mDevice = device;
			
			mDeviceChanging = true;
			
			mObserver.setDevice(mDevice);
			
			mDeviceChanging = false;
			
			// Runs once after retargeting, because refreshes were suppressed while mDeviceChanging
			// was set.
			updatePane();
		}
	}
	
	public void setLockStatus(boolean isLocked) {
		mLocked = isLocked;
		updatePane();
	}

	public void onDomainUpdate() {
		updatePane();
	}

	/**
	 * Does nothing without a device or while setDevice is retargeting the observer.
	 */
	private void updatePane() {
		if (mDevice == null)
			return;
		
		if (!mDeviceChanging) {
			IVersions versions = getVersions(mDevice);
			DeviceUnicastDelayRequestStatus status = getDeviceUnicastDelayRequestStatus(mDevice);
			
			// The layout must be updated first, because the title and the branch below read
			// mHasPerPortUnicastDelayRequests.
			updateComponentLayout(status.isPerPort());
			mTitle.setText(ResourceBundleUtils.getString(mBundle, mHasPerPortUnicastDelayRequests ? "deviceConfigPane.unicastDelayRequests.title" : "deviceConfigPane.uclocking.title"));
			
			// True only when versions are known and report no PTP; unknown versions (null) do not
			// count as no PTP.
			boolean hasNoPtp = (versions != null) && !versions.hasPtp();
			String descriptionString = null;
			
			mDescription.setText("");
			
			if (mHasPerPortUnicastDelayRequests) {
				PortVersionUnicastDelayRequestStatus v1Status = status.getPortVersionStatuses()[1];
				PortVersionUnicastDelayRequestStatus v2Status = status.getPortVersionStatuses()[2];
				
				// In per-port mode pending takes precedence, and the combos keep their previous
				// enabled state and selection.
				if(status.isPending())
					descriptionString = ResourceBundleUtils.getString(mBundle, "unicastClockingPane.pending.description");
				else if(hasNoPtp || (!v1Status.isAvailable() && !v2Status.isAvailable())) {
					// Unicast clocking not available
					mPtpV1AvailableValues.setEnabled(false);
					mPtpV2AvailableValues.setEnabled(false);
					// An empty argument means the message names no particular PTP version.
					descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.notAvailable.description"), "");
				}
				else {
					// Unicast clocking is available
					boolean canSetInDomain = mDomainHandler.getActiveDomainCapabilities().canUnicastDelayRequests();
					// Lock overrides the domain capability; unlocked, both combos follow
					// canSetInDomain before unavailable versions are switched off.
					if (mLocked) {
						mPtpV1AvailableValues.setEnabled(false);
						mPtpV2AvailableValues.setEnabled(false);
					}
					else {
						mPtpV1AvailableValues.setEnabled(canSetInDomain);
						mPtpV2AvailableValues.setEnabled(canSetInDomain);
						// Only one version can be named: if both were unavailable the earlier
						// branch would already have run, so at most one of these applies.
						if(!v1Status.isAvailable()) {
							mPtpV1AvailableValues.setEnabled(false);
							descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.notAvailable.description"), "PTPv1");
						}
						else if(!v2Status.isAvailable()) {
							mPtpV2AvailableValues.setEnabled(false);
							descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.notAvailable.description"), "PTPv2");
						}
					}
					
					// Ensure the PTP combo boxes do not act on model change
					mUserSelection = false;
					if (v1Status.isEnabled()) {
						mPtpV1AvailableValues.setSelectedItem(mOptionEnabled);
					} else {
						mPtpV1AvailableValues.setSelectedItem(mOptionDisabled);
					}
					if (v2Status.isEnabled()) {
						mPtpV2AvailableValues.setSelectedItem(mOptionEnabled);
					} else {
						mPtpV2AvailableValues.setSelectedItem(mOptionDisabled);
					}
					// Restored only after both combos are set, so neither change reaches the
					// controller.
					mUserSelection = true;
					
					// An inconsistency message replaces any not-available message set above. For
					// example, v1 unavailable and v2 inconsistent ends with the PTPv2 inconsistent
					// text.
					if (v1Status.isInconsistent() && v2Status.isInconsistent())
						descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.inconsistent.description"), "");
					else if (v1Status.isInconsistent())
						descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.inconsistent.description"), "PTPv1");
					else if (v2Status.isInconsistent())
						descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.inconsistent.description"), "PTPv2");
				}
			} else {
				// Device-wide mode reads entry 0, which only the non-per-port path fills in.
				PortVersionUnicastDelayRequestStatus portVersionStatus = status.getPortVersionStatuses()[0];
				
				if(!portVersionStatus.isAvailable()) {
					// Unicast clocking not available
					mAvailableValues.setEnabled(false);

					// The pending text is shown only when PTP is not known to be missing;
					// otherwise the generic not-available text is shown.
					if (!hasNoPtp && status.isPending())
						descriptionString = ResourceBundleUtils.getString(mBundle, "unicastClockingPane.pending.description");
					else
						descriptionString = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.notAvailable.description"), "");
				} else {
					// Unicast clocking is available
					boolean canSetInDomain = mDomainHandler.getActiveDomainCapabilities().canUnicastDelayRequests();
					if (mLocked) {
						mAvailableValues.setEnabled(false);
					}
					else {
						mAvailableValues.setEnabled(canSetInDomain);
					}

					// Ensure mAvailableValues does not act on model change
					mUserSelection = false;
					if (portVersionStatus.isEnabled()) {
						mAvailableValues.setSelectedItem(mOptionEnabled);
					} else {
						mAvailableValues.setSelectedItem(mOptionDisabled);
					}
					mUserSelection = true;
				}
			}
			
			// The pane is hidden whenever no branch chose a message, including an available,
			// consistent state.
			mDescription.setVisible((descriptionString != null));
			mDescription.setText(descriptionString);
		}
	}

	/**
	 * Returns null when there is no device, no conmon model or no versions object.
	 */
	private IVersions getVersions(IDevice device) {
		if (mDevice != null) {
			IConmonModel conmonModel = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
			if (conmonModel != null) {
				IVersions versions = conmonModel.getVersions();
				if (versions != null) {
					return versions;
				}
			}
		}
		return null;
	}
	
	private IUnicastDelayRequestStatus getUnicastDelayRequestStatus(IDevice device) {
		return getUnicastDelayRequestStatus(device, null);
	}
	
	/**
	 * Scans the clock's ports once and fills entries 1 and 2 in per-port mode, or entry 0
	 * otherwise; returns null without a device.
	 */
	private DeviceUnicastDelayRequestStatus getDeviceUnicastDelayRequestStatus(IDevice device) {
		if (mDevice == null)
			return null;
		
		DeviceUnicastDelayRequestStatus status = new DeviceUnicastDelayRequestStatus();
		IConmonModel conmonModel = (IConmonModel) mDevice.getModel(IDanteConstants.FEATURE_CONMON);
		if (conmonModel != null) {
			IClock clock = (IConmonModel.IClock) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
			if (clock != null) {
				if (clock.hasPerPortUnicastDelayRequests()) {
					status.setPerPort(true);
					// Indexed by PTP version. Values start at 0, so the first unicast port of each
					// version sets the reference value without a comparison.
					int[] lastPortEnabledValue = new int[3];
					for (IPortExt2 port : clock.getPortsExt2()) {
						int ptpPortVersion = port.getPtpVersion();
						if ((ptpPortVersion == 1) || (ptpPortVersion == 2)) {
							// PTPv1/PTPv2:
							if (port.getPathType() == 1) {
								// UC
								status.setAvailable(ptpPortVersion, true);
								// One enabled port is enough to mark its version enabled.
								if (port.getUdelayReq() == ENABLED)
									status.setEnabled(ptpPortVersion, true);
								// Example: PTPv1 ports reporting 2 then 1 give enabled (the first
								// port equals ENABLED) and inconsistent (2 is over 0 and differs
								// from 1).
								if ((lastPortEnabledValue[ptpPortVersion] > 0) && (lastPortEnabledValue[ptpPortVersion] != port.getUdelayReq()))
									status.setInconsistent(ptpPortVersion, true);
								lastPortEnabledValue[ptpPortVersion] = port.getUdelayReq();
							}
						}
					}
				} else if (clock.hasUnicastDelayRequests()) {
					// Unicast Delay Requests is available on this device:
					status.setAvailable(0, true);

					// Determine if the ptp delayRequest is enabled
					status.setEnabled(0, clock.isUnicastDelayRequests());
				}
				
				// The clock counts as pending until it reports a uuid.
				status.setPending(clock.getUuid() == null);
			}
		}
		
		// A device without conmon is never left pending.
		if (status.isPending()) {
			if (!DeviceUtils.deviceHasConmon(mDevice))
				status.setPending(false);
		}
		
		return status;
	}
	
	/**
	 * Same scan as getDeviceUnicastDelayRequestStatus, limited to one version. In per-port mode a
	 * null version leaves the result unavailable and not enabled.
	 */
	private IUnicastDelayRequestStatus getUnicastDelayRequestStatus(IDevice device, Integer portVersion) {
		boolean isPerPort = false;
		boolean isAvailable = false;
		boolean isPending = true;
		boolean isEnabled = false;
		boolean isInconsistent = false;
		
		if (mDevice != null) {
			IConmonModel conmonModel = (IConmonModel) mDevice.getModel(IDanteConstants.FEATURE_CONMON);
			if (conmonModel != null) {
				IClock clock = (IConmonModel.IClock) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
				if (clock != null) {
					if (clock.hasPerPortUnicastDelayRequests()) {
						isPerPort = true;
						if (portVersion != null) {
							// Starts at -1, so the first matching port only sets the reference
							// value.
							int lastPortEnabledValue = -1;
							for (IPortExt2 port : clock.getPortsExt2()) {
								if (port.getPtpVersion() == portVersion) {
									if (port.getPathType() == 1) {
										// UC
										isAvailable = true;
										if (port.getUdelayReq() == ENABLED)
											isEnabled = true;
										if ((lastPortEnabledValue > 0) && (lastPortEnabledValue != port.getUdelayReq()))
											isInconsistent = true;
										lastPortEnabledValue = port.getUdelayReq();
									}
								}
							}
						}
					} else if (clock.hasUnicastDelayRequests()) {
						// Unicast Delay Requests is available on this device:
						isAvailable = true;

						// Determine if the ptp delayRequest is enabled
						isEnabled = clock.isUnicastDelayRequests();
					}
					isPending = clock.getUuid() == null;
				}
			}
			
			if (isPending) {
				if (!DeviceUtils.deviceHasConmon(mDevice))
					isPending = false;
			}
		}
		return new IUnicastDelayRequestStatusImpl(isPerPort, isAvailable, isPending, isEnabled, isInconsistent);
	}

	/**
	 * Keeps the pane current by refreshing on clock component updates and whenever a feature model
	 * is added or removed.
	 */
	private final class DeviceObserverImpl extends AbstractDeviceObserver {
		
		public DeviceObserverImpl() {
			super(new boolean[] { false, true, false, false }, null);
		}
		
		@Override
		protected void onComponentUpdated(int feature, int component) {
			// conmon feature, clock component
			if (feature == 1 && component == 2) {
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

	@Override
	public void localise(ResourceBundle bundle) {
		// A null bundle keeps the previous one, so calling localise(null) just reapplies the
		// current texts.
		if (bundle != null) {
			mBundle = bundle;
		}

		mLabel.setText(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.label") + ":");
		// These version labels are fixed and not looked up in the bundle.
		mPtpV1Label.setText("PTPv1:");
		mPtpV2Label.setText("PTPv2:");

		mOptionEnabled.setLabel(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.available.enabled.label"));
		mOptionDisabled.setLabel(ResourceBundleUtils.getString(mBundle, "unicastClockingPane.available.disabled.label"));

		// Refreshes so the title and description are looked up again with the new bundle.
		updatePane();
	}

	/**
	 * Value of getUdelayReq that marks a port as having unicast delay requests enabled.
	 */
	private static final int ENABLED = 2;
}

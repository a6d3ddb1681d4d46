package com.quavetor.gui.router;

import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.Layouts;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.BasicComboboxModel;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.router.LatencyOption;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Shows the device's current latency and a combo box to allow the user to set a new latency.
 */
public class UnicastLatencyPane extends JComponent
		implements ActionListener, IDanteConstants, IDialogConstants, ILocalisable, ThemeDesignUpdater {
	/**
	 * Prints one to three decimal places, so 1000 µs shows as "1.0" and 1333 µs as "1.333".
	 */
	public static final DecimalFormat FORMAT = new DecimalFormat("0.0##"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private ResourceBundle mBundle;

	// dependencies
	private ISwingApplication mSwingApplication;
	private IRouterController mRouterController;
	private DeviceObserver mDeviceObserver;

	/**
	 * Any watched field change, a feature model being added or removed, or a router capabilities
	 * update rebuilds the whole option list through updateModel.
	 */
	class DeviceObserver extends AbstractDeviceObserver {
		public DeviceObserver() {
			// observes only the first two feature models.
			super(new boolean[] { true, true, false, false }, null);
		}

		@Override
		protected void onComponentUpdated(int featureId, int fieldId) {
			if (featureId == 1) {
				if (fieldId == 0) {
					updateModel();
				} else if (fieldId == 1) {
					updateModel();
				}
			} else if (featureId == 0) {
				if (fieldId == 5) {
					updateModel();
				}
			}
		}

		@Override
		protected void onFeatureModelAdded(int featureId) {
			updateModel();
		}

		@Override
		protected void onFeatureModelRemoved(int featureId) {
			updateModel();
		}

		@Override
		protected void featureModelUpdate(IFeatureModel featureModel, IFeatureModel.IUpdate event) {
			// Only router capability updates rebuild the options here, but every event is still
			// passed to the superclass.
			if ((featureModel instanceof IRouterModel) && event.getType() == "capabilities") { //$NON-NLS-1$
				updateModel();
			}
			super.featureModelUpdate(featureModel, event);
		}
	}

	/**
	 * Formats a latency given in microseconds as milliseconds.
	 */
	public String getValueString(long value) {
		// Microseconds become fractional milliseconds, so 2500 gives "2.5 msec".
		float fvalue = value;
		fvalue = fvalue / 1000.0F;
		// rounded to 3 decimal places
		return FORMAT.format(fvalue) + " msec"; // $NON-NLS-1$
	}

	/**
	 * Renders the latency information of a device in a list.
	 * <p>
	 * Uses tooltips to provide additional information.
	 */
	class LatencyCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			// A String here is the prototype display value, which is used only to size the combo
			// box.
			if (value instanceof String) {
				// default implementation if rendering a string from prototype.
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
			// A value that is neither a String nor a LatencyOption renders as empty text.
			String latencyStr = ""; // $NON-NLS-1$
			if (value instanceof LatencyOption) {
				LatencyOption option = (LatencyOption) value;
				setToolTipText(option.getDescription());
				latencyStr = " " + getValueString(option.getLatencyUs());
			}
			return super.getListCellRendererComponent(list, latencyStr, index, isSelected, cellHasFocus);
		}
	}

	// model
	private BasicComboboxModel<LatencyOption> mOptionsModel = new BasicComboboxModel<LatencyOption>();

	// labels, panels and other controls.
	private JLabel mAvailableLabel;
	private JComboBox mAvailableValues;
	private JTextPane mDescription;

	public JLabel mTitle;

	// state
	private boolean mDeviceChanging;
	/**
	 * Set while the options are rebuilt, so that action events from clearing, adding and selecting
	 * items are not taken as user choices.
	 */
	private boolean mUpdating;
	private boolean mIsLocked;
	private ILatencyScheme mScheme;

	private IDanteDomainHandler mDomainHandler;
	private boolean mCanSetLatency;

	public UnicastLatencyPane(ILatencyScheme scheme, ISwingApplication swingApplication,
			IRouterController routerController, IDanteDomainHandler domainHandler) {
		mSwingApplication = swingApplication;
		mRouterController = routerController;
		mDomainHandler = domainHandler;
		// Cached so that onDomainUpdate can tell whether the capability actually changed.
		mCanSetLatency = mDomainHandler.getActiveDomainCapabilities().canSetLatency();

		mDeviceObserver = new DeviceObserver();
		mScheme = scheme;

		ThemeObserver.attach(this);
		// component - title.
		mTitle = new JLabel();

		// component - latency setting
		mAvailableValues = new JComboBox<LatencyOption>(mOptionsModel);
		mAvailableValues.setRenderer(new LatencyCellRenderer());
		mAvailableValues.addActionListener(this);
		// This prototype fixes the combo width, and the renderer draws it as a plain string.
		mAvailableValues
		.setPrototypeDisplayValue("40.0 msec   "); // $NON-NLS-1$
		mAvailableLabel = new JLabel();
		mAvailableLabel.setText("Latency"); // $NON-NLS-1$
		mAvailableLabel.setHorizontalAlignment(SwingConstants.TRAILING);

		mDescription = new JTextPane();
		mDescription.setEditable(false);
		mDescription.setOpaque(false);

		Layouts.layoutAsLabelledComboBox(this, mAvailableLabel, mAvailableValues, mDescription,
				false);

		updateModel();
		updateThemeDesign();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Sets the router to configure latency for.
	 *
	 * @param device
	 *            device or null for no device.
	 */
	public void setDevice(IDevice device) {
		// Observer callbacks fired during the switch are suppressed, so the model is rebuilt once,
		// after the new device is in place.
		mDeviceChanging = true;
		mDeviceObserver.setDevice(device);
		mDeviceChanging = false;
		updateModel();
	}

	/**
	 * Sets the lock status.
	 */
	public void setLockStatus(boolean isLocked) {
		mIsLocked = isLocked;
		updateModel();
	}

	/**
	 * Signals a domain update and the UI should update itself to reflect the latest domain access
	 * status.
	 *
	 */
	public void onDomainUpdate() {
		if (mCanSetLatency != mDomainHandler.getActiveDomainCapabilities().canSetLatency()) {
			mCanSetLatency = mDomainHandler.getActiveDomainCapabilities().canSetLatency();
			updateModel();
		}
	}

	private String getLatencyString(long latencyUs, boolean suffix) {
		// A latency of 0 µs is shown as "dynamic" rather than as a number.
		if (latencyUs == 0) {
			return "dynamic"; // $NON-NLS-1$
		}
		return DanteUtils.getLatencyString(latencyUs);
	}

	private void updateValues(IDevice device) {
		// The list is rebuilt from the scheme every time, and updateCurrent may then insert one
		// extra entry for a current value the scheme does not list.
		mOptionsModel.clear();
		List<LatencyOption> options = mScheme.getLatencyOptionsForDevice(device);
		for (LatencyOption option : options) {
			mOptionsModel.add(option);
		}
	}

	/**
	 * Does nothing while setDevice is switching devices; mUpdating guards the whole rebuild
	 * against actionPerformed.
	 */
	private void updateModel() {
		if (mDeviceChanging) {
			return;
		}

		mUpdating = true;


		// set models
		updateValues(mDeviceObserver.getDevice());

		updateCurrent();

		mUpdating = false;
	}

	/**
	 * Selects the device's current latency, decides whether the combo is enabled, and sets the
	 * description text. The combo stays disabled when there is no router model.
	 */
	private void updateCurrent() {
		String[] descriptions = null;
		boolean canSetLatency = false;

		Long rxLatency = null;
		Long txLatency = null;
		boolean useTxLatency = false;

		IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);

		if (routerModel != null) {
			int deviceType = DeviceUtils.getDeviceType(routerModel.getDevice());
			rxLatency = routerModel.getDefaultRxLatency();
			txLatency = routerModel.getMinTxLatency();

			mCanSetLatency = mDomainHandler.getActiveDomainCapabilities().canSetLatency();
			// check device type, lock status and domain access before allowing the latency to be set.
			if (deviceType != 3 && deviceType != 4) {
				// Device types 3 and 4 never enable the combo. Only the access-denied case adds a
				// description.
				if (!DeviceUtils.deviceTypeSupportsSetLatency(routerModel.getDevice())) {
					canSetLatency = false;
				} else if (mIsLocked) {
					canSetLatency = false;
				} else if (!mCanSetLatency) {
					canSetLatency = false;
					descriptions = new String[] {
					ResourceBundleUtils.getString(mBundle,
							"unicastLatencyPane.updateCurrent.description.accessdenied") //$NON-NLS-1$
					};
				} else {
					canSetLatency = true;
				}
			}

			// Transmit-only devices show their minimum tx latency instead of the default rx
			// latency.
			if (DeviceUtils.isTransmitOnly(routerModel.getDevice())) {
				useTxLatency = true;
			}
		}

		Long value = null;
		if (rxLatency != null && !useTxLatency) {
			value = rxLatency;
		} else if (txLatency != null && useTxLatency) {
			value = txLatency;
		}

		// Handle the case where the device isn't returning a default rx latency.
		if (value == null) {
			// With no current value there is nothing to select, so the combo is disabled and an
			// error is shown.
			mOptionsModel.setSelectedItem(null);
			// no selected item, we cannot set the latency.
			descriptions = new String[] {
			ResourceBundleUtils.getString(mBundle,
					"unicastLatencyPane.updateCurrent.description.error.device.latency") //$NON-NLS-1$
			};
			canSetLatency = false;
		} else {
			// binary search for latency description.
			int index = Collections.binarySearch(mOptionsModel, value,
					(o1, o2) -> (int) (((LatencyOption) o1).getLatencyUs() - (Long) o2));

			LatencyOption currOption;
			// binarySearch needs the options in ascending latency order, and a hit reuses the
			// scheme's option.
			if (index >= 0) {
				currOption = mOptionsModel.get(index);
			} else {
				// create and insert a latency value if it is not known in the current scheme.
				index = -index - 1;
				// The insertion point keeps the order: with options 1000 and 2000 and a value of
				// 1500, the search returns -2, giving index 1.
				currOption = new LatencyOption(value, 0,
						ResourceBundleUtils.getString(mBundle,
								"unicastLatencyPane.updateCurrent.curroption")); //$NON-NLS-1$
				mOptionsModel.add(index, currOption);
				// If the inserted value is the only entry, there is nothing to switch to, so the
				// combo stays disabled.
				canSetLatency &= mOptionsModel.size() > 1; // only allow setting the latency if we can
				// switch to another value than the one selected.
				if (canSetLatency) {
					descriptions = new String[] {
					ResourceBundleUtils.getString(mBundle,
							"unicastLatencyPane.updateCurrent.description.warning.part1"), //$NON-NLS-1$
					ResourceBundleUtils.getString(mBundle,
							"unicastLatencyPane.updateCurrent.description.warning.part2") //$NON-NLS-1$
					};
				}
			}
			mOptionsModel.setSelectedItem(currOption);
		}

		mAvailableValues.setEnabled(canSetLatency);

		String descriptionText;
		if (descriptions != null) {
			descriptionText = String.join("\n", descriptions);
		} else {
			descriptionText = "";
		}
		mDescription.setText(descriptionText);

		// center the description
		StyledDocument doc = mDescription.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		// Applied after setText so that the alignment covers the whole new text.
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
	}

	public void actionPerformed(ActionEvent ae) {
		// Ignores selection changes made by the pane itself.
		if (mUpdating) {
			return;
		}
		// handle the action when the selected value is changed.
		if (ae.getSource() == mAvailableValues) {
			IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);
			if (routerModel == null) {
				return;
			}
			LatencyOption newOption = (LatencyOption) mAvailableValues.getSelectedItem();
			if (newOption == null) {
				assert false; // setting latency should not be triggered
				// if there's no value selected.
				return;
			}
			// Transmit-only devices compare against the minimum tx latency instead of the default rx
			// latency. Returns when the value compared against is unknown.
			Long currentLatencyValue = routerModel.getDefaultRxLatency();
			IDevice device = mDeviceObserver.getDevice();
			if (device == null) {
				return;
			}
			if (DeviceUtils.isTransmitOnly(device)) {
				currentLatencyValue = routerModel.getMinTxLatency();
			}
			if (currentLatencyValue == null) {
				// no current latency known.
				return;
			}
			long currentLatencyUs = currentLatencyValue;

			if (newOption.getLatencyUs() == currentLatencyUs) {
				// latency unchanged, nothing to update.
				return;
			}
			// Closes the popup before the modal question is shown.
			mAvailableValues.hidePopup();

			StringBuilder sbHtml = new StringBuilder();
			sbHtml.append("<HTML>").append(MessageFormat.format( //$NON-NLS-1$
					ResourceBundleUtils.getString(mBundle, "unicastLatencyPane.actionPerformed.message"), //$NON-NLS-1$
					routerModel.getDevice().getName(), getLatencyString(currentLatencyUs, true),
					getLatencyString(newOption.getLatencyUs(), true))).append('?')
					.append("</HTML>"); //$NON-NLS-1$

			// Yes sends the new latency and fpp for this device name. No restores the device's
			// current selection with mUpdating set, so the restore triggers no second request.
			if (mSwingApplication.getDialogs().queryYesNo(UnicastLatencyPane.this,
					ResourceBundleUtils.getString(mBundle, "application.name"), sbHtml.toString())) { //$NON-NLS-1$
				final String name = routerModel.getDevice().getName();
				mRouterController.setUnicastPerformance(
						name,
						newOption.getLatencyUs(), newOption.getFpp());
			} else {
				// restore the previously selected value
				mUpdating = true;
				updateCurrent();
				mUpdating = false;
			}
		}
	}

	private void update() {
		mTitle.setText(ResourceBundleUtils.getString(mBundle, "deviceConfigPane.latency.title")); //$NON-NLS-1$
		mAvailableLabel.setText(ResourceBundleUtils.getString(mBundle,
				"unicastLatencyPane.available.label.title") + " "); //$NON-NLS-1$ //$NON-NLS-2$
		updateCurrent();
	}

	public void localise(ResourceBundle bundle) {
		// A null bundle is ignored and the previous strings are kept.
		if (bundle != null) {
			mBundle = bundle;
			update();
		}
	}

	public void updateThemeDesign() {
		// Color(int) builds an opaque copy of the theme colour.
		setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		mDescription.setForeground(UIManager.getColor("Label.foreground"));
	}
}

/*
 * Swing pane that shows one combo box per channel for a device's codec parameter and sends a
 * changed channel value to the conmon controller after the operator confirms it. Parameter type 1
 * uses the input sensitivity labels and type 2 the output level labels. setData stores the device
 * and type, then calls updatePane. updatePane reads the versions and codec components from the
 * device's conmon model, rebuilds the channel rows through updateChannelFields, fills each combo
 * from getValueOptions and selects the device's current value, or else shows a description for
 * retrieving, unsupported or access-denied states. mIgnoreChanges is held true during that refresh
 * so the action listener skips the selection events the refill causes.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A {@link JComponent} to display codec control settings.
 *
 */
@SuppressWarnings("serial")
public class DeviceCodecControlPane extends JComponent implements IDialogConstants, IConmonConstants, IDanteConstants,
		ILocalisable, ThemeDesignUpdater
{
	/**
	 * Pairs a byte value with its display label; it is an inner class because toString reads the
	 * enclosing pane's mBundle to append the localised default suffix, and that toString text is
	 * what the combo box renders.
	 */
	public class ComboBoxItem<T>
	{
		private final T mValue;
		private final String mLabel;
		private boolean mDefault;

		public ComboBoxItem(T value, String label)
		{
			mValue = value;
			mLabel = label;
		}

		public T getValue()
		{
			return mValue;
		}

		public void setDefault(boolean isDefault)
		{
			mDefault = isDefault;
		}

		/**
		 * Returns the bare label without the default suffix, as used in the confirmation message.
		 */
		public Object getLabel()
		{
			return mLabel;
		}

		@Override
		public String toString()
		{
			if (mDefault) {
				String defaultLabel = ResourceBundleUtils.getString(mBundle,
						"device.main.deviceCodedControl.pane.channel.default");
				return mLabel + " " + defaultLabel;
			}

			return mLabel;
		}
	}

	/**
	 * Client-property key under which each combo box stores its zero-based channel index.
	 */
	private static final String IDENTIFIER = "identifier";
	private static final long serialVersionUID = 1L;

	private IConmonController mConmonController;
	private ISwingApplication mSwingApplication;

	// Data
	private byte mParamType = 1;
	/**
	 * Status params for the current type, replaced on each updatePane with codec data; the
	 * listener reads the current per-channel values and the mode from it.
	 */
	private CodecStatusParams mParamData = null;

	// Channel components
	private List<DefaultComboBoxModel<ComboBoxItem<Byte>>> mValuesModels;
	private List<JLabel> mChannelLabels;
	private List<JComboBox<ComboBoxItem<Byte>>> mChannelValues;
	private List<JPanel> mChannelContainers;

	// Misc
	private JLabel mDescription;
	/**
	 * True while updatePane refills the combo models, so programmatic selections are not treated
	 * as operator edits.
	 */
	private boolean mIgnoreChanges;
	private IDanteDomainHandler mDomainHandler;
	/**
	 * Cached domain capability; canSetInDomain refreshes it and onDomainUpdate compares against it
	 * to decide whether to redraw.
	 */
	private boolean mCanSetCodec;
	private ResourceBundle mBundle;

	private JPanel mContainer;

	/**
	 * Action listener for codec control controls.
	 */
	private ActionListener mActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Selection events fired while updatePane refills the models arrive here and must not
			// send commands.
			if (mIgnoreChanges) {
				return;
			}
			// With assertions disabled, a missing model or missing params simply ends the handler
			// without sending anything.
			IConmonModel conmonModel = (mDevice != null) ? (IConmonModel) mDevice.getModel(FEATURE_CONMON) : null;
			if (conmonModel == null) {
				assert (false);
				return;
			}
			String deviceName = conmonModel.getDevice().getName();

			if (mParamData == null) {
				assert (false);
				return;
			}
			byte[] array = mParamData.getValueArray();
			int channelMask = 0;

			// Get value for channel
			Byte newValue;
			@SuppressWarnings("unchecked")
			JComboBox<ComboBoxItem<Byte>> source = (JComboBox<ComboBoxItem<Byte>>) e.getSource();
			// Index stored by updateChannelFields, identifying which channel this combo edits.
			Integer index = (Integer) source.getClientProperty(IDENTIFIER);
			@SuppressWarnings("unchecked")
			ComboBoxItem<Byte> item = (ComboBoxItem<Byte>) source.getSelectedItem();
			newValue = item.getValue();

			if (index == null || newValue == null) {
				return;
			}

			// A single bit selects the target channel, e.g. index 2 gives 1 << 2 = 4 (binary 100).
			channelMask = 1 << index;

			// Get old value for channel
			Byte oldValue = (array != null && array.length > index) ? array[index] : null;

			// Only issue command if value has changed
			String oldValueString = getValueString((oldValue != null) ? oldValue : 0);
			// Both sides are autoboxed through Byte.valueOf, which caches every byte value, so
			// this reference test behaves as value equality.
			if (oldValue == newValue) {
				return;
			}

			// Query operator about changing value
			StringBuilder sb = new StringBuilder();
			sb.append("<HTML>");
			String key = "device.main.deviceCodedControl.pane.codec.change.question.popup.title";
			String message = ResourceBundleUtils.getString(mBundle, key);
			// Message arguments are the device name, the old value label and the new label without
			// the default suffix.
			sb.append(MessageFormat.format(message, deviceName, oldValueString, item.getLabel()));
			sb.append("<BT></HTML>");

			// Close the popup before showing the dialog
			source.hidePopup();

			// On "no", reselecting the old item fires this listener again; that call finds the new
			// value equal to the stored one and returns without asking. If no item carries the old
			// value, the combo keeps the new selection although nothing is sent.
			if (!mSwingApplication.getDialogs().queryYesNo(DeviceCodecControlPane.this,
					mSwingApplication.getName(), sb.toString())) {

				// Change combo box value back if clicking no
				for (int i = 0; i < source.getItemCount(); ++i) {
					ComboBoxItem<Byte> aItem = source.getItemAt(i);
					if (SafeEquals.safeEquals(aItem.getValue(), oldValue)) {
						source.setSelectedItem(aItem);
						return;
					}
				}

				return;
			}

			// Set the new value
			CodecControlParams codecControlParam = new CodecControlParams(mParamType,
					(mParamData != null) ? mParamData.getMode() : (byte) 0,
					newValue, channelMask);
			mConmonController.setCodecControlParam(deviceName, codecControlParam);
		}
	};
	private IDevice mDevice;

	/**
	 * Constructor for {@link DeviceCodecControlPane}.
	 *
	 * @param swingApplication
	 *            Swing application reference for dialogs.
	 * @param conmonController
	 *            Conmon controller for command sending.
	 * @param domainHandler
	 *            Domain handler to check access.
	 */
	public DeviceCodecControlPane(ISwingApplication swingApplication, IConmonController conmonController,
			IDanteDomainHandler domainHandler)
	{
		mDomainHandler = domainHandler;
		mConmonController = conmonController;
		mSwingApplication = swingApplication;
		// Initial capability; later changes are picked up by onDomainUpdate or canSetInDomain.
		mCanSetCodec = mDomainHandler.getActiveDomainCapabilities().canSetCodec();

		ThemeObserver.attach(this);

		// Components for unsupported and domain discipline
		mDescription = new JLabel();
		mDescription.setHorizontalAlignment(SwingConstants.CENTER);

		// Wrap components in a sub pane.
		mContainer = new JPanel();
		mContainer.setLayout(new BoxLayout(mContainer, BoxLayout.Y_AXIS));
		mContainer.setOpaque(false);

		setLayout(new GridBagLayout());
		SwingUtils.add(this, mContainer, 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE);
		SwingUtils.add(this, mDescription, 0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE);

		// Starts with no channel rows until setData supplies a device.
		updateChannelFields(0);
	}

	/**
	 * @param device
	 *            Device to check.
	 * @return if device is a ProS1
	 */
	private static boolean isProS1(IDevice device)
	{
		// A device without a model id is treated as not being a ProS1.
		String modelId = DeviceUtils.getModelId(device);
		return (modelId != null) ? modelId.equals("ProS1") : false;
	}

	/**
	 * Updates the channel fields to add/remove fields for each of the given number of channels.
	 *
	 * @param numChannels
	 *            Number of channels to show fields for.
	 */
	private void updateChannelFields(int numChannels)
	{
		// Old rows, combos and models are discarded, so the listener only ever sees combos from
		// the latest rebuild.
		mContainer.removeAll();

		mValuesModels = new ArrayList<DefaultComboBoxModel<ComboBoxItem<Byte>>>();
		mChannelLabels = new ArrayList<>();
		mChannelValues = new ArrayList<JComboBox<ComboBoxItem<Byte>>>();
		mChannelContainers = new ArrayList<JPanel>();

		for (int i = 0; i < numChannels; ++i) {
			// Model for the value combo
			DefaultComboBoxModel<ComboBoxItem<Byte>> gainValuesModel;
			gainValuesModel = new DefaultComboBoxModel<>();
			mValuesModels.add(gainValuesModel);

			// Channel label
			JLabel channelLabel = new JLabel("Channel " + (i + 1) + ":");
			channelLabel.setHorizontalAlignment(SwingConstants.TRAILING);
			mChannelLabels.add(channelLabel);

			// Channel value combo
			JComboBox<ComboBoxItem<Byte>> channelValue = new JComboBox<ComboBoxItem<Byte>>(gainValuesModel);
			channelValue.putClientProperty(IDENTIFIER, i);
			channelValue.addActionListener(mActionListener);
			// A fixed prototype keeps every combo the same width whatever labels it holds.
			channelValue.setPrototypeDisplayValue(new ComboBoxItem<>((byte) 0, "XXXXXXXXXXXXX"));
			mChannelValues.add(channelValue);

			// Channel container
			JPanel channelContainer = new JPanel(new GridLayout(1, 2, 8, 0));
			channelContainer.setOpaque(false);
			// Spacing goes above every row except the first.
			if (i > 0) {
				channelContainer.setBorder(new EmptyBorder(16, 0, 0, 0));
			}

			channelContainer.add(channelLabel);
			channelContainer.add(channelValue);
			mChannelContainers.add(channelContainer);

			mContainer.add(channelContainer);
		}

		mContainer.revalidate();
		mContainer.repaint();
	}

	/**
	 * The array index of each label is the byte value exchanged with the device; index 0 is never
	 * offered as a choice.
	 */
	public static final String[] CODEC_INPUT_SENSITVITY_STRINGS = {"UNKNOWN", "+24dBu", "+4dBu", "+0dBu", "0dBV", "-10dBV"};
	public static final String[] CODEC_OUTPUT_LEVEL_STRINGS = {"UNKNOWN", "+18dBu", "+4dBu", "+0dBu", "0dBV", "-10dBV"};

	private String getValueString(int value)
	{
		switch (mParamType) {
			case 1:
				// A value outside 0..5 raises ArrayIndexOutOfBoundsException here.
				return CODEC_INPUT_SENSITVITY_STRINGS[Math.toIntExact(value)];
			case 2:
				return CODEC_OUTPUT_LEVEL_STRINGS[Math.toIntExact(value)];
			default:
				return null;
		}
	}

	/**
	 * Builds one item per non-UNKNOWN label, with the value equal to its array index, e.g. type 1
	 * gives values 1 to 5. On a ProS1 only values 2 to 5 remain and 2 is marked default for either
	 * type. Otherwise 1 (+24dBu) is the default for type 1 and 2 (+4dBu) for type 2. Only the
	 * first matching item is flagged.
	 */
	private List<ComboBoxItem<Byte>> getValueOptions()
	{
		final String[] valueStringOptions;
		switch (mParamType) {
			case 1:
				valueStringOptions = CODEC_INPUT_SENSITVITY_STRINGS;
				break;
			case 2:
				valueStringOptions = CODEC_OUTPUT_LEVEL_STRINGS;
				break;
			default:
				return Collections.emptyList();
		}
		List<ComboBoxItem<Byte>> valueOptions = new ArrayList<>();
		int i = 0;
		for (String gainDbu : valueStringOptions) {
			if (!gainDbu.equals("UNKNOWN")) {
				valueOptions.add(new ComboBoxItem<>((byte)i, gainDbu));
			}
			++i;
		}
		final Byte defaultValue;
		if (isProS1(mDevice)) {
			final Set<Byte> validValuesForProS1 = Set.of((byte)2, (byte)3, (byte)4, (byte)5);
			valueOptions.removeIf(item -> !validValuesForProS1.contains(item.getValue()));
			defaultValue = (byte)2;
		} else {
			switch (mParamType) {
			case 1:
				defaultValue = (byte)1;
				break;
			case 2:
				defaultValue = (byte)2;
				break;
			default:
				defaultValue = null;
				break;
			}
		}
		if (null != defaultValue) {
			for (ComboBoxItem<Byte> item : valueOptions) {
				if (item.getValue().equals(defaultValue)) {
					item.setDefault(true);
					break;
				}
			}
		}
		return valueOptions;
	}

	/**
	 * Updates the pane with the current params.
	 */
	private void updatePane()
	{
		// Either shows channel rows for the current codec params or chooses a description
		// explaining why it cannot. The channel rows are rebuilt only in the first branch, so when
		// no device is set the previous rows stay as they were.
		String[] descriptions = null;
		IConmonModel conmonModel = (mDevice != null) ? (IConmonModel) mDevice.getModel(FEATURE_CONMON) : null;

		IConmonModel.IVersions versions = null;
		IConmonModel.ICodec codecStatus = null;

		mIgnoreChanges = true;

		if (conmonModel != null) {
			versions = (IConmonModel.IVersions) conmonModel.componentAtIndex(COMPONENT_VERSIONS);
			codecStatus = (IConmonModel.ICodec) conmonModel.componentAtIndex(COMPONENT_CODEC);
		}

		boolean enabled = false;
		mDescription.setText("");

		// Missing versions count as supported, so a present codec component is shown even before
		// version data arrives.
		if (codecStatus != null && isSupported(versions)) {
			// Get params for display
			mParamData = codecStatus.getParamOfType(mParamType);

			// Number of channels
			int numOfChannels = (mParamData != null) ? mParamData.getNumOfParamValues() : 0;
			// The access-denied note is shown alongside the rows, whose combos are then disabled
			// below.
			if (!canSetInDomain()) {
				descriptions = new String[1];
				descriptions[0] = ResourceBundleUtils.getString(mBundle, "errors.accessDenied");
			} else {
				descriptions = new String[0];
			}

			updateChannelFields(numOfChannels);
			updateChannelLabels();

			// Get data for display
			byte[] array = (mParamData != null) ? mParamData.getValueArray() : null;

			// Update each channel
			List<ComboBoxItem<Byte>> valueOptions = getValueOptions();
			for (int i = 0; i < numOfChannels; ++i) {
				// Get channel value
				Byte channelValue;
				channelValue = (array != null && array.length > i) ? array[i] : null;

				JComboBox<ComboBoxItem<Byte>> jComboBox = mChannelValues.get(i);
				// A combo is editable only when the device is unlocked and the active domain
				// allows codec changes.
				jComboBox.setEnabled(!DeviceUtils.isLocked(mDevice) && canSetInDomain());

				// Refill the model with the value options
				DefaultComboBoxModel<ComboBoxItem<Byte>> model = mValuesModels.get(i);
				model.removeAllElements();
				// Every channel's model receives the same item instances from one getValueOptions
				// call.
				model.addAll(valueOptions);

				// Try to set the selection
				boolean itemFound = false;
				// Selection events raised here are ignored by the listener because mIgnoreChanges
				// is still true.
				for (int j = 0; j < model.getSize(); ++j) {
					ComboBoxItem<Byte> item = model.getElementAt(j);
					if (SafeEquals.safeEquals(item.getValue(), channelValue)) {
						jComboBox.setSelectedIndex(j);
						itemFound = true;
						break;
					}
				}

				// When the device reports a value that is not offered, e.g. 1 on a ProS1, its
				// plain label string becomes the selected item so the combo still shows what the
				// device holds.
				if (!itemFound) {
					model.setSelectedItem(new String(getValueString((channelValue != null) ? channelValue : 0)));
				}
			}
		} else if (mDevice != null) {
			String key = "device.main.deviceCodedControl.pane.codec.unretrievable.description.title";
			descriptions = new String[1];
			descriptions[0] = ResourceBundleUtils.getString(mBundle, key);
			if (!canSetInDomain()) {
				descriptions = new String[1];
				descriptions[0] = ResourceBundleUtils.getString(mBundle, "errors.accessDenied");
			} else if (versions != null) {
				if (isSupported(versions) && codecStatus == null) {
					descriptions = new String[2];
					key = "device.main.deviceCodedControl.pane.codec.retrieving" +
							".description.title.part1";
					descriptions[0] = ResourceBundleUtils.getString(mBundle, key);
					key = "device.main.deviceCodedControl.pane.codec.retrieving" +
							".description.title.part2";
					descriptions[1] = ResourceBundleUtils.getString(mBundle, key);
				} else {
					descriptions = new String[2];
					key = "device.main.deviceCodedControl.pane." +
							"codec.unsupported.description.title.part1";
					descriptions[0] = ResourceBundleUtils.getString(mBundle, key);
					key = "device.main.deviceCodedControl.pane." +
							"codec.unsupported.description.title.part2";
					descriptions[1] = ResourceBundleUtils.getString(mBundle, key);
				}
			} else {
				descriptions = new String[2];
				key = "device.main.deviceCodedControl.pane.retrieving.description.title.part1";
				descriptions[0] = ResourceBundleUtils.getString(mBundle, key);
				key = "device.main.deviceCodedControl.pane.retrieving.description.title.part2";
				descriptions[1] = ResourceBundleUtils.getString(mBundle, key);
			}
		}

		// Join description lines
		String str = "";
		// Joins at most the first two description lines, each followed by a space.
		for (int i = 0; i < 2; ++i) {
			if ((descriptions != null) && (descriptions.length > i)) {
				str += descriptions[i] + " ";
			}
		}

		// enabled stays false, so the HTML description is set whenever any description array was
		// chosen, even an empty one.
		if ((descriptions != null) && !enabled) {
			mDescription.setText("<HTML><TABLE><TR><TD ALIGN=CENTER>" + str + "</TD></TR></TABLE></HTML>");
		}

		// Any real description text (more than four characters) gets a slightly deeper bottom
		// border than an empty one.
		if (str.length() > 4) {
			mDescription.setBorder(new EmptyBorder(12, 0, 15, 0));
		} else {
			mDescription.setBorder(new EmptyBorder(12, 0, 12, 0));
		}

		mIgnoreChanges = false;
	}

	private void updateChannelLabels()
	{
		int index = 1;
		for (JLabel label : mChannelLabels) {
			String title = "device.main.deviceCodedControl.pane.channel.label.title";
			label.setText(MessageFormat.format(ResourceBundleUtils.getString(mBundle, title), index) + ":");
			++index;
		}
	}

	/**
	 * Sets the device and parameter type to display.
	 *
	 * @param device
	 *            Device to display data for.
	 * @param paramType
	 *            Parameter type to display.
	 */
	public void setData(IDevice device, byte paramType)
	{
		// The type must be stored before updatePane, because getValueOptions and getValueString
		// read it.
		mParamType = paramType;
		mDevice = device;

		updatePane();
	}

	/**
	 * @param versions
	 *            Versions of the device, may be null.
	 * @return true if this firmware and hardware is supported by codec control.
	 */
	public boolean isSupported(final IConmonModel.IVersions versions)
	{
		// Null versions count as supported, so controls may appear before version data is known.
		return versions == null || versions.isCodecCapable();
	}

	/**
	 * Should be called to update controls when domain changes.
	 */
	public void onDomainUpdate()
	{
		// Redraws only when the capability differs from the last value read here or by
		// canSetInDomain.
		if (mCanSetCodec != mDomainHandler.getActiveDomainCapabilities().canSetCodec()) {
			mCanSetCodec = mDomainHandler.getActiveDomainCapabilities().canSetCodec();
			updatePane();
		}
	}

	/**
	 * Checks if the active domain can set codec setting.
	 *
	 * @return True if a codec setting be set in the current domain.
	 */
	public boolean canSetInDomain()
	{
		// Has the side effect of refreshing the cached capability used by onDomainUpdate.
		mCanSetCodec = mDomainHandler.getActiveDomainCapabilities().canSetCodec();
		return mCanSetCodec;
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// Only existing row labels are relabelled now; combo suffixes and descriptions pick up the
		// new bundle on the next updatePane.
		mBundle = bundle;
		updateChannelLabels();
	}

	@Override
	public void updateThemeDesign()
	{

	}
}

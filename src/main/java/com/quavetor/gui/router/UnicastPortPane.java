package com.quavetor.gui.router;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.UnsignedShortDocument;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.PrototypeLabel;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Shows the unicast port and lets user set the unicast port number.
 */
public class UnicastPortPane extends JComponent implements ILocalisable, ThemeDesignUpdater {

	private static final long serialVersionUID = 1L;

	private ISwingApplication mApplication;

	// Dependencies
	private IRouterController mRouterController;

	private DeviceObserver mDeviceObserver;

	// Labels
	private JLabel mNewPortLabel;
	private JLabel mCurrentPortLabel;
	private PrototypeLabel mCurrentPortValue;

	// Fields
	private JTextField mUnicastPortField;

	private JPanel mContainer;

	private JPanel mTextInputAndButton;

	// Actions
	private JButton mSetButton;

	// Misc
	private boolean mIsLocked;
	private Action mSetAction = new SetAction();
	private ResourceBundle mBundle;

	private GroupLayout mLayout;

	public UnicastPortPane(ISwingApplication app, IRouterController routerController) {
		ThemeObserver.attach(this);
		mApplication = app;
		mRouterController = routerController;
		// Device observer
		mDeviceObserver = new DeviceObserver();

		// Setup unicast port input text field and the listener attachment.
		mUnicastPortField = new JTextField();
		// The document listener re-evaluates the Set action whenever the field text changes.
		UnsignedShortDocument document = new UnsignedShortDocument();
		document.addDocumentListener(mDocumentListener);
		mUnicastPortField.setDocument(document);
		// Pressing Enter in the field runs the same action as the Set button.
		mUnicastPortField.addActionListener(mSetAction);

		// Setup labels.
		mCurrentPortLabel = new JLabel();
		mNewPortLabel = new JLabel();
		mCurrentPortValue = new PrototypeLabel();

		// Setup user action buttons.
		mSetButton = new JButton(mSetAction);
		mSetButton.setMargin(new Insets(4, 15, 6, 15));

		// Initially disable the set action.
		mSetAction.setEnabled(false);

		mLayout = new GroupLayout(this);
		mLayout.setAutoCreateGaps(true);
		mLayout.setAutoCreateContainerGaps(true);

		// Set up the layout and add components.
		setLayout(mLayout);

		// The field and the button get the same width, and the elastic zero-minimum gaps on both
		// sides centre the two columns.
		mLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { mUnicastPortField, mSetButton });
		// Setup horizontal group with left and right alignment for labels, text fields, and buttons.
		mLayout.setHorizontalGroup(
				mLayout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
				.addGroup(mLayout.createParallelGroup(Alignment.TRAILING).addComponent(mCurrentPortLabel)
						.addComponent(mNewPortLabel))
				.addGroup(mLayout.createParallelGroup(Alignment.LEADING).addComponent(mCurrentPortValue)
						.addGroup(mLayout.createSequentialGroup().addComponent(mUnicastPortField)
								.addComponent(mSetButton)))
				.addGap(0, 0, Short.MAX_VALUE));

		// Setup vertical group alignment for rows of labels followed by the matching user input rows.
		mLayout.setVerticalGroup(mLayout.createSequentialGroup()
				.addGroup(mLayout.createParallelGroup(Alignment.CENTER).addComponent(mCurrentPortLabel)
						.addComponent(mCurrentPortValue))
				.addGroup(mLayout.createParallelGroup(Alignment.CENTER).addComponent(mNewPortLabel)
						.addComponent(mUnicastPortField).addComponent(mSetButton)));

		// Do an update.
		onDeviceChanged();
	}

	private void updateSetActionState() {
		// Disabling the action disables both the button and Enter. An empty field or a locked pane
		// always disables it.
		mSetAction.setEnabled(mUnicastPortField.getText().length() > 0 && !mIsLocked);
	}

	private final DocumentListener mDocumentListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			updateSetActionState();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateSetActionState();
		}

		// Attribute changes do not change the text length, so they cannot affect the action state.
		@Override
		public void changedUpdate(DocumentEvent e) {
			// no update required for the plain document
		}
	};

	public void setDevice(IDevice device) {
		mDeviceObserver.setDevice(device);
		onDeviceChanged();
	}

	public void setLockStatus(boolean isLocked) {
		mIsLocked = isLocked;
		onDeviceChanged();
	}

	/**
	 * Sends a new port only when it is in the range 0 to 65535 and differs from the current one. A
	 * current value of -1 or -2 never equals a valid port, so in that case the request is always
	 * sent.
	 */
	protected void updatePort(ActionEvent e) {
		IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);
		if (routerModel == null) {
			return;
		}
		int curPort = getCurrentPort();
		int newPort = getNewPort();

		// An empty field gives -1 and ends up in the out-of-range error below.
		if (newPort >= 0 && newPort <= 65535) {
			if (curPort == newPort) {
				// Port number unchanged, no need to set anything. Show user an error message.
				String html = "<HTML>" //$NON-NLS-1$
						+ MessageFormat.format(ResourceBundleUtils.getString(mBundle,
								"device.main.unicastPort.pane.set.action.popup.unchanged.notice.title"), //$NON-NLS-1$
								Integer.valueOf(newPort))
						+ "</HTML>"; //$NON-NLS-1$
				mApplication.getDialogs().showError(UnicastPortPane.this, html);
				return;
			}
			// Else perform the set.
			mRouterController.setUnicastPort(routerModel.getDevice().getName(), newPort);
			// Analytics are reported only when running inside a ControllerApplication.
			if (mApplication instanceof ControllerApplication) {
				final ControllerApplication app = (ControllerApplication) mApplication;
				app.getAnalyticsReporter().submitAction("UNICAST_PORT_CHANGED", e.getSource(),
						JsonUtil.toJson(Map.of("unicastPort", JsonUtil.toJson(newPort))));
			}
		} else {
			// The port number set action failed because user gave a value out of the required range. Warn
			// the user.
			String html = "<HTML>" //$NON-NLS-1$
					+ MessageFormat.format(ResourceBundleUtils.getString(mBundle,
							"device.main.unicastPort.pane.set.action.popup.offRange.notice.title"), //$NON-NLS-1$
							Integer.valueOf(newPort))
					+ "</HTML>"; //$NON-NLS-1$
			mApplication.getDialogs().showError(UnicastPortPane.this, html);
		}
	}

	private int getNewPort() {
		String text = mUnicastPortField.getText();
		if (text != null && text.length() > 0) {
			return Integer.parseInt(text);
		} else {
			// -1 signals there is an unset port.
			return -1;
		}
	}

	/**
	 * Returns -1 when the model has no port and -2 when there is no router model; both are shown
	 * as text by onDeviceChanged.
	 */
	private int getCurrentPort() {
		IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);
		if (routerModel != null) {
			Long longValue = routerModel.getUnicastPort();
			if (longValue != null) {
				return longValue.intValue();
			} else {
				// -1 signals that the model has no port set
				return -1;
			}
		} else {
			// -2 signals that we can't get a port from the model
			return -2;
		}
	}

	/**
	 * Called on every device, lock, model or locale change, so any text the user has typed is
	 * discarded each time.
	 */
	private void onDeviceChanged() {
		int currentPort = getCurrentPort();
		String currentPortString = ""; //$NON-NLS-1$
		if (currentPort == -1) {
			currentPortString = ResourceBundleUtils.getString(mBundle,
					"device.main.unicastPort.pane.currentPort.notSet.value.title"); //$NON-NLS-1$
		} else if (currentPort == -2) {
			currentPortString = ResourceBundleUtils.getString(mBundle,
					"device.main.unicastPort.pane.currentPort.unknown.value.title"); //$NON-NLS-1$
		} else {
			currentPortString = String.valueOf(currentPort);
		}

		mCurrentPortValue.setText(currentPortString);
		// Clearing the field leaves the Set action disabled until the user types again.
		mUnicastPortField.setText(""); //$NON-NLS-1$
		mUnicastPortField.setEnabled(!mIsLocked);
		// Redo enable updates for any actions.
		updateSetActionState();
	}

	private final class SetAction extends AbstractAction implements ILocalisable {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			updatePort(e);
			// The field is cleared after every attempt, whether it succeeded or showed an error,
			// which disables the action again.
			mUnicastPortField.setText(""); //$NON-NLS-1$
		}

		@Override
		public void localise(ResourceBundle bundle) {
			putValue(SHORT_DESCRIPTION,
					ResourceBundleUtils.getString(bundle, "device.main.unicastPort.pane.set.action.tooltip.title")); //$NON-NLS-1$
			putValue(NAME, ResourceBundleUtils.getString(bundle, "device.main.unicastPort.pane.set.action.name.title")); //$NON-NLS-1$
		}
	}

	private class DeviceObserver extends AbstractDeviceObserver {

		/**
		 * Constructor for listening for changes in unicast port.
		 */
		public DeviceObserver() {
			super(0);
		}

		@Override
		protected void onComponentUpdated(int featureId, int fieldId) {
			// Only field 5 of feature 0 refreshes the shown port.
			if (featureId == 0) {
				if (fieldId == 5) {
					onDeviceChanged();
				}
			}
		}

		@Override
		protected void onFeatureModelAdded(int featureId) {
			onDeviceChanged();
		}

		@Override
		protected void onFeatureModelRemoved(int featureId) {
			onDeviceChanged();
		}
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// Stored before onDeviceChanged runs, because that method reads its strings from mBundle.
		mBundle = bundle;
		((ILocalisable) mSetAction).localise(bundle);
		mCurrentPortLabel.setText(ResourceBundleUtils.getString(bundle,
				"device.main.unicastPort.pane.currentPort.label.title") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		mNewPortLabel.setText(
				ResourceBundleUtils.getString(bundle, "device.main.unicastPort.pane.newPort.label.title") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		onDeviceChanged(); // to re-update any dynamic strings.
	}

	@Override
	public void updateThemeDesign() {
		if (mContainer != null) {
			mContainer.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		}
		if (mTextInputAndButton != null) {
			mTextInputAndButton.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		}
	}
}

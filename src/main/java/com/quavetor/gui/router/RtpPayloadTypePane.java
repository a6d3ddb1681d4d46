/*
 * Shows a device's current RTP payload type and lets the user submit a new one in the range 0 to
 * 127 through the router controller. A DeviceObserver tracks feature model 0 of the selected
 * device. Device, lock, localisation and observed model changes all go through onDeviceChanged,
 * which redraws the current value, clears the entry field and recomputes whether the Set action is
 * enabled. The Set button and Enter in the field both run SetAction, which validates through
 * updateId, reports errors through the application's dialogs and then clears the field.
 */
package com.quavetor.gui.router;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.UnsignedByteDocument;
import com.quavetor.gui.util.PrototypeLabel;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GUI for setting the RTP Payload type of a device.
 *
 */
public class RtpPayloadTypePane extends JComponent implements ILocalisable {

	private static final long					serialVersionUID = 1L;

	private ISwingApplication					mApplication;
	private IRouterController					mRouterController;
	private DeviceObserver						mDeviceObserver;

	private JLabel								mNewIdLabel;
	private JLabel								mCurrentIdLabel;
	private PrototypeLabel						mCurrentIdValue;
	private JTextField							mPayloadIdField;
	private JButton								mSetButton;
	/**
	 * When true the entry field is disabled and the Set action stays off; it is changed only
	 * through setLockStatus.
	 */
	private boolean								mIsLocked;

	/**
	 * One action instance serves both the button and the field's Enter key, so its enabled state,
	 * name and tooltip show on the button.
	 */
	private Action								mSetAction = new SetAction();
	private ResourceBundle						mBundle;
	
	private GroupLayout 						mLayout;

	public RtpPayloadTypePane(ISwingApplication app, IRouterController controller) {
		mApplication = app;
		mRouterController = controller;
		mDeviceObserver = new DeviceObserver();

		mPayloadIdField = new JTextField();
		UnsignedByteDocument document = new UnsignedByteDocument();
		// The listener re-evaluates the Set action on every insert or removal, so typing enables
		// it and clearing the field disables it.
		document.addDocumentListener(mDocumentListener);
		mPayloadIdField.setDocument(document);
		// Enter in the field calls the action's actionPerformed directly, and that method does not
		// check the action's enabled state.
		mPayloadIdField.addActionListener(mSetAction);
		mCurrentIdLabel = new JLabel();
		mNewIdLabel = new JLabel();
		mCurrentIdValue = new PrototypeLabel();
		mSetButton = new JButton(mSetAction);
		mSetButton.setMargin(new Insets(4,15,6,15));
		mSetAction.setEnabled(false);
		
		mLayout = new GroupLayout(this);
		mLayout.setAutoCreateGaps(true);
		mLayout.setAutoCreateContainerGaps(true);
		
		setLayout(mLayout);
		
		// Gives the entry field and the Set button the same width.
		mLayout.linkSize(SwingConstants.HORIZONTAL, mPayloadIdField, mSetButton);

		// Zero-minimum gaps that can grow on both sides keep the two rows centred, with labels
		// right-aligned in one column and values left-aligned in the next.
		mLayout.setHorizontalGroup(mLayout.createSequentialGroup()
				.addGap(0, 0, Short.MAX_VALUE)
				.addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(mCurrentIdLabel)
						.addComponent(mNewIdLabel))
				.addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mCurrentIdValue)
						.addGroup(mLayout.createSequentialGroup()
								.addComponent(mPayloadIdField)
								.addComponent(mSetButton)))
				.addGap(0, 0, Short.MAX_VALUE));

			mLayout.setVerticalGroup(mLayout.createSequentialGroup()
				.addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(mCurrentIdLabel)
					.addComponent(mCurrentIdValue))
				.addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(mNewIdLabel)	
					.addComponent(mPayloadIdField)
					.addComponent(mSetButton)));

		// Fills in the initial state before any device or bundle has been supplied.
		onDeviceChanged();
	}

	public void setDevice(IDevice device) {
		mDeviceObserver.setDevice(device);
		onDeviceChanged();
	}

	public void setLockStatus(boolean isLocked) {
		mIsLocked = isLocked;
		onDeviceChanged();
	}

	protected void updateId(ActionEvent e) {
		
		// With no router model there is no device to address, so the request is dropped without a
		// message.
		IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);
		if (null == routerModel) {
			return;
		}

		int currentId = getCurrentId();
		int newId = getNewId();

		// Example: entering 96 when the current value is 96 shows the unchanged notice, 96 against
		// a current 97 is sent, and 200 shows the off-range notice. An empty field arrives as -1
		// and also takes the off-range branch.
		if (newId >= 0 && newId <= 127) {
			if (currentId == newId) {
				String html = "<HTML>" + MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.rtpPaylodType.pane.set.action.popup.unchanged.notice.title"), newId) + "</HTML>"; //$NON-NLS-1$
				mApplication.getDialogs().showError(this, html);
				return;
			}

			// The device is addressed by its name; the displayed current value is not touched here
			// and is redrawn only when the observer calls onDeviceChanged.
			mRouterController.setRtpPayloadType(routerModel.getDevice().getName(), newId);

			// Analytics are submitted only when the application is a ControllerApplication,
			// recording the new value in a JSON object under rtpPayloadType.
			if (mApplication instanceof ControllerApplication) {
				ControllerApplication app = (ControllerApplication)mApplication;
				app.getAnalyticsReporter().submitAction("RTP_PAYLOAD_TYPE_CHANGED", e.getSource(), JsonUtil.toJson(Map.of("rtpPayloadType", JsonUtil.toJson(newId))));
			}
		}
		else {
			String html = "<HTML>" + MessageFormat.format(ResourceBundleUtils.getString(mBundle, "device.main.rtpPaylodType.pane.set.action.popup.offRange.notice.title"), newId) + "</HTML>"; //$NON-NLS-1$
			mApplication.getDialogs().showError(this, html);
		}
	}

	private void updateSetActionState() {
		// Example: text "5" with the pane unlocked enables Set, while empty text or a locked pane
		// disables it.
		mSetAction.setEnabled(mPayloadIdField.getText().length() > 0 && !mIsLocked);
	}

	private int getNewId() {
		int value = -1;
		String some = mPayloadIdField.getText();
		if (some != null && some.length() > 0) {
			// parseInt throws NumberFormatException on text it cannot read as a number; which text
			// can reach here depends on UnsignedByteDocument.
			value = Integer.parseInt(some);
		}

		return value;
	}

	// Returns -1 when the payload type is not set, -2 when the router model is unknown
	private int getCurrentId() {
		int value = -1;
		IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);
		if (null != routerModel) {
			Long longValue = routerModel.getRtpPayloadType(); 
			if (longValue != null) {
				value = longValue.intValue();
			}
		}
		else {
			value = -2;
		}

		return value;
	}

	private void onDeviceChanged() {

		// The sentinel results become localised text; any other value is shown as its decimal
		// number.
		int currentId = getCurrentId();
		String currentIdString = ""; //$NON-NLS-1$
		if (currentId == -1) {
			currentIdString = ResourceBundleUtils.getString(mBundle, "device.main.rtpPaylodType.pane.currentId.notSet.value.title");  //$NON-NLS-1$
		}
		else if (currentId == -2) {
			currentIdString = ResourceBundleUtils.getString(mBundle, "device.main.rtpPaylodType.pane.currentId.unknown.value.title");  //$NON-NLS-1$
		}
		else {
			currentIdString = String.valueOf(currentId);
		}
		mCurrentIdValue.setText(currentIdString);

		// Clearing the field fires the document listener, and the explicit updateSetActionState
		// call below then leaves Set disabled because the text is empty.
		mPayloadIdField.setText(""); //$NON-NLS-1$
		mPayloadIdField.setEnabled(!mIsLocked);
		updateSetActionState();
	}


	private final class SetAction extends AbstractAction implements ILocalisable {

		private static final long		serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			updateId(e);
			// The field is cleared after every attempt, whether the value was sent or rejected.
			mPayloadIdField.setText(""); //$NON-NLS-1$
		}

		@Override
		public void localise(ResourceBundle bundle) {
			putValue(SHORT_DESCRIPTION, ResourceBundleUtils.getString(bundle, "device.main.rtpPaylodType.pane.set.action.tooltip.title"));
			putValue(NAME, ResourceBundleUtils.getString(bundle, "device.main.rtpPaylodType.pane.set.action.name.title"));
		}
	}

	private class DeviceObserver extends AbstractDeviceObserver {

		public DeviceObserver() {
			// Observes feature 0 of whichever device setDevice supplies.
			super(0);
		}

		@Override
		protected void onComponentUpdated(int feature, int component) {
			// Only component 5 of feature 0 triggers a refresh; updates to any other component are
			// ignored.
			if (feature == 0 && component == 5) {
				onDeviceChanged();
			}
		}

		@Override
		protected void onFeatureModelAdded(int feature) {
			// A model appearing or disappearing changes what getCurrentId can read, so the panel
			// is redrawn.
			onDeviceChanged();
		}

		@Override
		protected void onFeatureModelRemoved(int feature) {
			onDeviceChanged();
		}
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

		// Attribute changes leave the text unchanged, so no update is needed.
		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	};

	@Override
	public void localise(ResourceBundle bundle) {

		// The bundle is stored before onDeviceChanged runs, so the not-set and unknown texts use
		// the new language.
		mBundle = bundle;
		((ILocalisable)mSetAction).localise(bundle);
		mCurrentIdLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.rtpPaylodType.pane.currentId.label.title") + ": "); //$NON-NLS-1$
		mNewIdLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.rtpPaylodType.pane.newId.label.title") + ": "); //$NON-NLS-1$

		onDeviceChanged();
	}
}

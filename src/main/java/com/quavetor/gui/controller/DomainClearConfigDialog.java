/*
 * Shows a dialog that lets the user clear the domain configuration of one device through a lock
 * client, and rebuilds its content whenever the device, its state or the language changes.
 * setDevice attaches the dialog as an observer of the device and lays out one of three views: no
 * device, device not enrolled, or enrolled with a reset button. Pressing reset reads the device's
 * lock-status component; while a reset is refused, a nested modal dialog explains why and offers a
 * retry. Once a reset is allowed, the request is sent, and the reply comes back through
 * messageReceived or onError. The field mLastOp is the state these paths share: it decides which
 * buttons are enabled and whether a result is shown.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.IControllerModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.IMillauLockMessageListener;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.net.Eui64;
import com.quavetor.net.IpAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.View;

/**
 * Listens to the lock client for reset replies, observes the chosen device for state changes, and
 * is re-laid out whenever its resource bundle changes.
 */
public class DomainClearConfigDialog extends IconImageDialog implements IMillauLockMessageListener, IObserver, ILocalisable {
	private static final long serialVersionUID = 1L;

	/**
	 * Looks up the theme colour when called and copies its RGB into a plain Color; a missing
	 * UIManager key gives null, and the getRGB call then fails.
	 */
	private static Color colourSuccess() {
		return new Color(UIManager.getColor("Colors.success").getRGB());
	}

	private static Color colourFailure() {
		return new Color(UIManager.getColor("Colors.error").getRGB());
	}

	private static Color colourWarning() {
		return new Color(UIManager.getColor("Colors.warning").getRGB());
	}

	/**
	 * NONE means idle, RESET means a clear request was sent and the reply is pending, and DONE
	 * means the reset succeeded and the dialog waits for the user to close it.
	 */
	private enum OpType { NONE, RESET, DONE };

	/**
	 * Filled by the constructors of the two action classes; it must be declared before the action
	 * fields, because field initialisers run in textual order and the actions add themselves to
	 * this list.
	 */
	private List<ILocalisable> mLocalisedActions = new LinkedList<ILocalisable>();
	private ResourceBundle mBundle;
	private IDevice mDevice;
	private IMillauLockClient mLockMillauClient;
	private IDanteDomainHandler mDomainHandler;
	private Action mConfigClearAction = new ClearConfigAction();
	private Action mCancelAction = new CancelAction();
	private JLabel mCurrentInfo;
	/**
	 * Exists only in the enrolled layout and is null otherwise, which is why clearErrors and
	 * showMessage check for null.
	 */
	private JLabel mClearConfigErrors;
	private OpType mLastOp = OpType.NONE;
	/**
	 * Created on the first refused reset and reused afterwards, so its retry flag and text carry
	 * over between attempts.
	 */
	private ClearConfigDialog mClearConfigFailedDialog;

	/**
	 * With a null model, the lock client and domain handler stay null; otherwise this dialog
	 * becomes the client's message listener so that reset replies arrive here. The first layout is
	 * the no-device view, and mBundle stays null until localise is called.
	 */
	public DomainClearConfigDialog(JFrame parent, IControllerModel model,
			IMillauLockClient millauLockClient, ISwingApplication app) throws QuavetorException {
		super(parent);

		if (model != null) {
			mLockMillauClient = millauLockClient;
			mLockMillauClient.setMessageListener(this);		
			mDomainHandler = model.getDomainHandler();
		}

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		layoutComponents();
	}

	/**
	 * Detaches from the previous device before attaching to the new one, so that only one device's
	 * changes reach update. Passing null detaches the dialog and shows the no-device view, because
	 * the layout is rebuilt on every call.
	 */
	public void setDevice(IDevice device) {
		if (mDevice != null) {
			mDevice.removeObserver(this);
		}
		mDevice = device;
        if (mDevice != null) {
            mDevice.addObserver(this);
        }
        layoutComponents();
	}

	@Override
	public void update(IObservable o, Object arg) {
		// When the observed device can no longer be domain reset, both dialogs are hidden and the
		// device is dropped; setDevice(null) also rebuilds the content to the no-device view.
		if (!DeviceUtils.canDomainReset(mDevice)) {
			setVisible(false);
			if (mClearConfigFailedDialog != null) {
				mClearConfigFailedDialog.setVisible(false);
			}
			setDevice(null);
		}
	}

	@Override
	public void messageReceived(IpAddress addr, int status, int lock_state) {
		// bit 2 of the lock state marks the device as enrolled
		boolean lDeviceEnrolled = (lock_state & 2) > 0;
		// The info label is refreshed from the enrolment bit of every reply, whatever the status.
		updateInfoLabel( lDeviceEnrolled );

		// A non-zero status is a failure: it is shown in the error colour and returns the dialog
		// to idle, so reset can be pressed again.
		if (status != 0) {
			showMessage(mLastOp, IMillauLockClient.statusToString(mBundle, status), colourFailure());
			mLastOp = OpType.NONE;
		} else {
			// Example: with mLastOp RESET and status 0, the success text is shown and the state
			// becomes DONE, so updateActionStates disables reset and leaves only the relabelled
			// cancel button active. A zero status in any other state simply hides the dialog.
			if (mLastOp == OpType.RESET) {
				showMessage(mLastOp, ResourceBundleUtils.getString(mBundle, "clearConfigDialog.successMsg"), colourSuccess());
				// The fixed label replaces the localised cancel name; doCancel restores it by
				// localising the actions again.
				mCancelAction.putValue(Action.NAME,  "Ok");
				mLastOp = OpType.DONE;
			} else {
				setVisible(false);
				mLastOp = OpType.NONE;
			}
		}

		updateActionStates();
	}

	@Override
	public void onError(int errorCode, String errorString) {
		// Transport errors end the pending operation exactly as a failed status does, so the
		// buttons become usable again.
		showMessage(mLastOp, IMillauLockClient.errorToString(mBundle, errorCode), colourFailure());
		mLastOp = OpType.NONE;
		updateActionStates();
	}

	/**
	 * Builds a new panel on each call and replaces the content pane, so the label fields always
	 * point at the components currently on screen; old labels are dropped rather than reused.
	 */
	protected void layoutComponents() {
		JPanel contentPane;

		JPanel lComponentPanel = new JPanel();
		contentPane = lComponentPanel;

		boolean deviceEnrolled = DeviceUtils.isEnrolled(mDevice);

		// delete any existing info field, may not need to be recreated because layout has changed
		mCurrentInfo = null;
		mClearConfigErrors = null;

		mCurrentInfo = new JLabel("", SwingConstants.CENTER);
		mCurrentInfo.setText( ResourceBundleUtils.getString(mBundle, "clearConfigDialog.noDevice") );

		// The no-device and not-enrolled views share the same 15-pixel padded BorderLayout; they
		// differ only in the label text and the title.
		if (mDevice == null) {
			final int padding = 15;	// 15px of padding on each side

			lComponentPanel.setLayout(new BorderLayout());
			lComponentPanel.add(Box.createHorizontalStrut(padding), BorderLayout.EAST);
			lComponentPanel.add(Box.createHorizontalStrut(padding), BorderLayout.WEST);
			lComponentPanel.add(Box.createVerticalStrut(padding), BorderLayout.SOUTH);
			lComponentPanel.add(Box.createVerticalStrut(padding), BorderLayout.NORTH);
			lComponentPanel.add(mCurrentInfo, BorderLayout.CENTER);

			setTitle(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.noDevice"));

		} else if (!deviceEnrolled) {
			final int padding = 15;	// 15px of padding on each side

			lComponentPanel.setLayout(new BorderLayout());

			updateInfoLabel( deviceEnrolled );

			lComponentPanel.add(Box.createHorizontalStrut(padding), BorderLayout.EAST);
			lComponentPanel.add(Box.createHorizontalStrut(padding), BorderLayout.WEST);
			lComponentPanel.add(Box.createVerticalStrut(padding), BorderLayout.SOUTH);
			lComponentPanel.add(Box.createVerticalStrut(padding), BorderLayout.NORTH);
			lComponentPanel.add(mCurrentInfo, BorderLayout.CENTER);

			setTitle(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.deviceNotEnrolled"));
		} else {
			// Only an enrolled device gets the reset button, the error line and the cancel button,
			// all placed with GroupLayout.
			GroupLayout layout = new GroupLayout(lComponentPanel);
			lComponentPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);

			updateInfoLabel( deviceEnrolled );

			JLabel lUnlockResetInfo = new JLabel( ResourceBundleUtils.getString(mBundle, "clearConfigDialog.needsIsolation") );
			JButton lUnlockResetButton = new JButton(mConfigClearAction);
			mClearConfigErrors = new JLabel("");

			// Without remote reset support, only a warning text is shown; the reset button stays
			// enabled.
			if (!DeviceUtils.hasRemoteReset(mDevice)) {
				lUnlockResetInfo.setText( ResourceBundleUtils.getString(mBundle, "clearConfigDialog.noRemoteReset") );
				lUnlockResetInfo.setForeground(colourWarning());
			}

			// Grey out if domain is Adhoc
			if (mDomainHandler != null && mDomainHandler.getState() == 6) {
				lUnlockResetInfo.setText( ResourceBundleUtils.getString(mBundle, "clearConfigDialog.notAdhoc") );
				lUnlockResetInfo.setForeground(colourWarning());
				// Only this button instance is disabled; the shared clear action keeps the enabled
				// state set by updateActionStates.
				lUnlockResetButton.setEnabled(false);
			}

			JButton lCancelButton = new JButton(mCancelAction);

			// Everything is centred horizontally; the explanation text and the reset button share
			// one row, 20 pixels apart.
			layout.setHorizontalGroup(
					layout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(mCurrentInfo)
					.addComponent(lCancelButton)
					.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(lUnlockResetInfo) )
									.addGap(20)
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
											.addComponent(lUnlockResetButton) ) )
											.addComponent(mClearConfigErrors) );

			layout.setVerticalGroup(
					layout.createSequentialGroup()
					.addComponent(mCurrentInfo)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addComponent(lUnlockResetInfo)
							.addComponent(lUnlockResetButton)	)
							.addComponent(mClearConfigErrors)
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(lCancelButton)	);

			layout.linkSize(SwingConstants.HORIZONTAL, lUnlockResetButton);

			setTitle(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.clearDomain"));
		}

		// pack sizes the window to the new content; clearErrors and updateActionStates then sync
		// the new buttons with the current mLastOp.
		setContentPane(contentPane);
		pack();

		clearErrors();
		updateActionStates();
	}

	/**
	 * While a reset is pending (RESET), both actions are disabled until a reply or an error
	 * arrives. In DONE only cancel is enabled, and in NONE both are.
	 */
	protected void updateActionStates() {
		mConfigClearAction.setEnabled(mLastOp == OpType.NONE);
		mCancelAction.setEnabled(mLastOp == OpType.NONE || mLastOp == OpType.DONE);
	}

	/**
	 * Fills the state template with the device name, or the literal text "null" when there is no
	 * device, and the localised enrolled or unenrolled word.
	 */
	private void updateInfoLabel( boolean isEnrolled ) {
		mCurrentInfo.setText( MessageFormat.format(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.state"), 
				(mDevice != null ? mDevice.getName() : "null"),
				(isEnrolled ?  ResourceBundleUtils.getString(mBundle, "clearConfigDialog.enrolled")
						: ResourceBundleUtils.getString(mBundle, "clearConfigDialog.unenrolled")) ) );
	}

	private void doCancel() {
		// Leaving the DONE state resets mLastOp and localises the actions again, which undoes the
		// "Ok" label set on success.
		if (mLastOp == OpType.DONE) {
			mLastOp = OpType.NONE;
			for (ILocalisable action : mLocalisedActions) {
				action.localise(mBundle);
			}
		}
		setDevice(null);
		setVisible(false);
	}

	/**
	 * Only grows the window: each axis takes the larger of its current and preferred size. For
	 * example, current 300x120 and preferred 280x150 give 300x150.
	 */
	private void resizeToFit() {
		Dimension prefSize = getPreferredSize();
		int prefWidth = Math.max(getWidth(), (int) prefSize.getWidth());
		int prefHeight = Math.max(getHeight(), (int) prefSize.getHeight());

		if (getWidth() < prefWidth || getHeight() < prefHeight) {
			setSize(prefWidth, prefHeight);
		}		
	}

	private void clearErrors() {
		if (mClearConfigErrors != null) mClearConfigErrors.setText("");
	}


	/**
	 * Messages are shown only for a reset operation; a reply or error that arrives while idle
	 * writes nothing.
	 */
	private void showMessage(OpType op, String msg, Color col) {
		switch(op) {
		case RESET:
			JLabel errorField = mClearConfigErrors;
			if (errorField != null) {
				errorField.setText(msg);
				errorField.setForeground(col);
			}
			resizeToFit();
			break;
		default:
			break;
		}
	}

	private final class ClearConfigAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		ClearConfigAction() {
			mLocalisedActions.add(new ActionLocalisation( "clearConfigDialog.actions.ok", this));
		}

		public void actionPerformed(ActionEvent e) {
			// Guards against calls made while the action is disabled, for example during a pending
			// reset.
			if (!isEnabled()) return;

			clearErrors(); // clear previous errors
			boolean canReset = false;
			boolean doRetry = false;
			do {
				// The lock status is read again on every pass, so a retry sees the device's
				// current state.
				IConmonModel.ILockStatus lockStatus = getLockStatus(mDevice);
				if (lockStatus != null) {
					// reset status 2 means the reset is allowed
					canReset = (lockStatus.canResetStatus() == 2);
				}

				if (!canReset) {
					if (mClearConfigFailedDialog == null) {
						Window owner = getOwner();
						// The nested dialog is owned by this dialog's frame when there is one, and
						// by this dialog otherwise.
						if (owner instanceof JFrame) {
							mClearConfigFailedDialog = new ClearConfigDialog((JFrame)getOwner());
						} else {
							mClearConfigFailedDialog = new ClearConfigDialog((JDialog)DomainClearConfigDialog.this);
						}
					}

					mClearConfigFailedDialog.localise(mBundle);
					String reason = null;
					// A missing lock status is mapped to -1, so it falls through to the
					// unknown-reason text.
					switch (lockStatus != null ? lockStatus.canResetStatus() : -1) {
					case 2:
						break;

					case 5:
						reason = ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.tooMuchTraffic");
						break;

					case 3:
						reason = ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.resetPeriodExpired");
						break;

					case 1:
						reason = ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.tryAgainLater");
						break;

					case 0:
						reason = ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.needsReconnect");
						break;

					case 4:
						// The first visible device id, if any, is appended in parentheses;
						// otherwise the template gets an empty argument.
						Eui64 addr = null;
						if (lockStatus.numVisibleDevices() > 0) {
							addr = lockStatus.deviceIdAtIndex(0);
						}
						reason = MessageFormat.format(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.otherDevicesPresent"),
								(addr != null) ? " (" +  addr.toString() + ")" : "" );
						break;

					default:
						reason = ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.unknown");
					}

					mClearConfigFailedDialog.setErrorText(reason);
					mClearConfigFailedDialog.pack();
					mClearConfigFailedDialog.setLocationRelativeTo(DomainClearConfigDialog.this);
					// The nested dialog is modal, so this call blocks until retry or cancel hides
					// it; only then is the retry flag read.
					mClearConfigFailedDialog.setVisible(true);
					doRetry = mClearConfigFailedDialog.isRetryPressed();
				}
			} while (!canReset && doRetry);

			if (canReset) {
				// With no primary address nothing is sent, and mLastOp stays NONE without any
				// message.
				IpAddress ip = DeviceUtils.getPrimaryIpAddress(mDevice);
				if (ip != null) {
					// The state is set before the request goes out, so that messageReceived treats
					// the reply as a reset result and the buttons stay disabled while it is
					// pending.
					mLastOp = OpType.RESET;
					updateActionStates();
					clearErrors();
					mLockMillauClient.clearDomain(ip);
				}
			}
		}

		/**
		 * Returns null for a missing device, an unenrolled device, or a device without the conmon
		 * model, and any null makes the reset count as refused.
		 */
		private IConmonModel.ILockStatus getLockStatus(IDevice device) {
			if (device == null) return null;
			if (!DeviceUtils.isEnrolled(device)) return null;

			IConmonModel conmonModel = (IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON);
			if (conmonModel != null) {
				return (IConmonModel.ILockStatus)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);
			} else {
				return null;
			}
		}
	}

	private final class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		CancelAction() {
			mLocalisedActions.add(new ActionLocalisation( "clearConfigDialog.actions.cancel", this));
		}

		public void actionPerformed(ActionEvent e) {
			doCancel();
		}
	}

	/**
	 * A modal explanation for a refused reset. mRetryPressed records whether the user chose retry,
	 * which the reset loop reads after the dialog closes.
	 */
	private class ClearConfigDialog extends IconImageDialog implements ILocalisable {
		private static final long serialVersionUID = 1L;
		private static final int PREFERRED_WIDTH = 550;

		private boolean mRetryPressed;
		private ResourceBundle mLocalisedBundle;
		private JTextArea mRedText;
		private JTextArea mBlackText;

		public ClearConfigDialog(JFrame window) {
			super(window);
			layoutComponents();
		}

		public ClearConfigDialog(JDialog window) {
			super(window);
			layoutComponents();
		}

		/**
		 * A null reason gives empty text. The preferred height is computed again at the fixed
		 * 550-pixel width, so the wrapped text is not clipped.
		 */
		public void setErrorText(String text) {
			String content = text != null
					? ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.failureReason") + " " + text : "";
					mRedText.setText(content);
					mRedText.setPreferredSize(preferredSizeAtWidth(mRedText, PREFERRED_WIDTH));
		}

		@Override
		public void setVisible(boolean visible) {
			// The flag is cleared only on a hidden-to-shown change, so closing the window by its
			// frame leaves it false and ends the retry loop.
			if (!isVisible() && visible) {
				// if we are showing the dialog, we don't have any result yet
				mRetryPressed = false;
			}
			super.setVisible(visible);
		}

		public boolean isRetryPressed() {
			return mRetryPressed;
		}

		private static Dimension preferredSizeAtWidth(JTextArea area, int width) {

			// Lays out the text's root view at the given width with unbounded height, rounds the
			// resulting height up, and adds the top and bottom insets.
			View view = area.getUI().getRootView(area).getView(0);
			view.setSize(width, Integer.MAX_VALUE); // Use the View API to do the layout.
			int height = (int)Math.ceil(view.getPreferredSpan(View.Y_AXIS));
			Insets insets = area.getInsets();
			return new Dimension(width, height + insets.top + insets.bottom);
		}

		private void layoutComponents() {
			JPanel contentPane = new JPanel();
			GroupLayout layout = new GroupLayout(contentPane);
			layout.setAutoCreateContainerGaps(true);
			layout.setAutoCreateGaps(true);

			setTitle(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.title"));

			String blackContent = ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.failure.line1")
					+ "\n\n"
					+ ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.failure.line2")
					+ "\n\n"
					+ ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.failure.line3");
			mBlackText = new JTextArea(blackContent);
			mBlackText.setLineWrap(true);
			mBlackText.setWrapStyleWord(true);
			mBlackText.setEditable(false);
			mBlackText.setOpaque(false);
			mBlackText.setFocusable(false);
			mBlackText.setPreferredSize(preferredSizeAtWidth(mBlackText, PREFERRED_WIDTH));

			mRedText = new JTextArea();
			mRedText.setLineWrap(true);
			mRedText.setWrapStyleWord(true);
			mRedText.setEditable(false);
			mRedText.setOpaque(false);
			mRedText.setFocusable(false);
			mRedText.setForeground(colourFailure());

			// Placeholder text that sets an initial size; setErrorText replaces it before each
			// display.
			setErrorText(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.cannotReset.otherDevicesPresent"),
					""));

			JButton retryButton = new JButton(ResourceBundleUtils.getString(mBundle, "lock.main.modal.retry.button.label"));
			JButton cancelButton = new JButton(ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.cancel.button.label"));

			retryButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag is set before hiding, because hiding returns control to the loop
					// that reads it.
					mRetryPressed = true;
					setVisible(false);
				}
			});

			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});

			// Minimum zero and maximum preferred size keep both text areas at their computed
			// width.
			layout.setHorizontalGroup(
					layout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(mBlackText, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mRedText, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGroup(layout.createSequentialGroup()
							.addComponent(retryButton)
							.addComponent(cancelButton)));

			layout.setVerticalGroup(
					layout.createSequentialGroup()
					.addComponent(mBlackText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mRedText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addComponent(retryButton)
							.addComponent(cancelButton))
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

			layout.linkSize(SwingConstants.HORIZONTAL, retryButton, cancelButton);

			contentPane.setLayout(layout);

			setContentPane(contentPane);
			setModal(true);
		}

		@Override
		public void localise(ResourceBundle bundle) {
			// Rebuilds only when the bundle object changes. Assigning mBundle here writes the
			// enclosing dialog's field, because this inner class has no field of that name.
			if (mLocalisedBundle != bundle) {
				mLocalisedBundle = bundle;
				mBundle = bundle;
				layoutComponents();
			}
		}
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// Calling again with the same bundle does nothing; a new bundle rebuilds the layout and
		// relabels every registered action.
		if (mBundle != bundle) {
			mBundle = bundle;
			layoutComponents();
			for (ILocalisable action : mLocalisedActions) {
				action.localise(mBundle);
			}
		}
	}
}

/*
 * Dialog that lets the user lock a device with a four-character PIN, unlock it with that PIN, or
 * ask for a PIN reset, talking to the device through an IMillauLockClient. setDevice and localise
 * rebuild the whole content pane through layoutComponents, which picks one of three layouts: no
 * device, unlocked (a lock form), or locked (an unlock and reset form). Pressing an action records
 * the pending operation in mLastOp and sends a request. The client later answers through
 * messageReceived or onError, which show the outcome in that operation's error label and set
 * mLastOp back to NONE. Until then updateActionStates keeps every button disabled, so only one
 * request is outstanding at a time, and device observer updates close the dialog once the lock
 * feature disappears.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.IMillauLockMessageListener;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.LockPinField;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.net.Eui64;
import com.quavetor.net.IpAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/*******************************************************************************
 * This dialog provides an interface to handle the Millau Lock feature.
 ******************************************************************************/
public class MillauLockDialog extends IconImageDialog implements IMillauLockMessageListener, IObserver, ILocalisable{
	private static final long serialVersionUID = 1L;
	
	private static final Color COLOUR_SUCCESS = Color.decode("#006400");	//Green
	private static final Color COLOUR_FAILURE = Color.decode("#990000");	//Red
	private static final Color COLOUR_WARNING = Color.decode("#D77D00");	//Orange
	
	/**
	 * Device the dialog acts on; null selects the no-device layout. The dialog is registered as
	 * this device's observer for as long as it is set.
	 */
	private IDevice mDevice;
	/**
	 * Sends lock, unlock and reset requests. The constructor registers this dialog as its message
	 * listener, so replies arrive in messageReceived and onError.
	 */
	private IMillauLockClient mLockMillauClient;
	/**
	 * Kind of request that is awaiting a reply, with NONE meaning idle. showMessage uses it to
	 * pick which error label receives the text.
	 */
	private enum OpType {
		NONE,
		LOCK,
		UNLOCK,
		RESET
	};
		
	//Action state
	private boolean mLockValid = false;
	/**
	 * These flags and mLockValid record whether each form's current input allows its action;
	 * updateActionStates combines them with mLastOp.
	 */
	private boolean mUnlockPinValid = false;
	private boolean mUnlockResetValid = false;
	
	/**
	 * Shared Action instances: buttons and the PIN fields' Enter key bind to the same objects, so
	 * enabling or renaming one updates every control bound to it. layoutComponents rebinds them on
	 * each rebuild but keeps the instances.
	 */
	private Action mLockAction = new LockAction();
	private Action mUnlockPinAction = new UnlockPinAction();
	private Action mUnlockResetAction = new UnlockResetAction();
	private Action mCancelAction = new CancelAction();	
	
	// Display the current status of the device
	private JLabel mCurrentInfo;
	
	// Lock PIN 
	private JTextField mLockPinField;
	private JTextField mLockConfirmPinField;
	private JLabel mLockErrors;
	/**
	 * Index 0 is shown when the two lock PINs match and index 1 when they differ.
	 */
	private final ThemedImage mPinConfirmIcons[];
	
	//Unlock PIN	
	private JTextField mUnlockPinField;
	private JLabel mUnlockResetErrors;
	private JLabel mUnlockPinErrors;
	private JLabel lLockInfo;
	/**
	 * Set by an action just before it sends its request, and reset to NONE by messageReceived and
	 * onError.
	 */
	private OpType mLastOp = OpType.NONE;
	private JRadioButton mUnlockPinOption;
	private JRadioButton mUnlockResetOption;
	
	//Reset Pin
	private PinResetDialog mPinResetFailedDialog;
	/**
	 * Set only by localise. Every text is fetched from it during layoutComponents, so it is null
	 * until localise has been called.
	 */
	private ResourceBundle mBundle;
	
	/**
	 * A null client gets no listener registered.
	 */
	public MillauLockDialog(JFrame parent,
			ThemedImage[] pPinConfirmIcons,
			IMillauLockClient aLockMillauClient,
			ISwingApplication app) throws QuavetorException{
		super(parent);
		mLockMillauClient = aLockMillauClient;
		if (aLockMillauClient != null) {
			mLockMillauClient.setMessageListener(this);
		}
		mPinConfirmIcons = pPinConfirmIcons;
				
		// Closing the window disposes the dialog, whereas Cancel and successful replies only hide
		// it.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		
		//mDevice is not yet available on the first layout - it will be via a call
		//to setDevice method.
		layoutComponents();
	}
	
	/**
	 * Moves observer registration from the old device to the new one before rebuilding, so the
	 * dialog does not listen to a device it no longer shows. Passing null only detaches.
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
	
	/***************************************************************************
	 * Listen to when the device has potentially changed
	 ***************************************************************************/
	@Override
	public void update(IObservable o, Object arg) {
		// Close the dialog once the device no longer has the Lock feature
		if (!DeviceUtils.hasMillauLock(mDevice)) {
			// Both this dialog and any open reset-failure dialog are hidden before setDevice(null)
			// detaches the observer and rebuilds the no-device layout.
			this.setVisible(false);
			if (mPinResetFailedDialog != null) {
				mPinResetFailedDialog.setVisible(false);
			}
			setDevice(null);
		}
	}

	/***************************************************************************
	 * IMillauLockMessageListener interface
	 ***************************************************************************/
	@Override
	public void messageReceived(IpAddress aAddr, int aStatus, int aLockState) {
		// Bit 0 of the lock state is the locked flag. For example, a state of 3 gives 3 & 1 = 1,
		// so locked, while 2 gives unlocked. The info label is refreshed whatever the status.
		boolean lDeviceLocked = ((aLockState & 1) > 0);
		updateInfoLabel(lDeviceLocked);
		// A non-zero status is a failure and is reported in the pending operation's error label;
		// zero means success.
		if (aStatus != 0) {
			showMessage(mLastOp, IMillauLockClient.statusToString(mBundle, aStatus), COLOUR_FAILURE);
		} else if (mLastOp == OpType.RESET){
			showMessage(mLastOp,  ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.reset.success.message"), COLOUR_SUCCESS);
			//Disable everything once a reset has been successfully performed
			mLockValid = false;
			mUnlockResetValid = false;
			mUnlockPinValid = false;
			
			mUnlockPinField.setEditable(false);
			mUnlockResetOption.setEnabled(false);
			mUnlockPinOption.setEnabled(false);

			// Cancel is relabelled Ok because it is the only action left enabled; its handler
			// still just detaches and hides.
			mCancelAction.putValue(AbstractAction.NAME, "Ok");			
		}
		else {
			// A successful lock or unlock only hides the dialog; the next setDevice rebuilds the
			// layout for the device's new state.
			setVisible(false);
		}
		
		// Returning to idle re-enables Cancel and any action whose flag is still set.
		mLastOp = OpType.NONE;
		updateActionStates();
		
	}
	
	@Override
	public void onError(int aError, String aMsg){
		// Client-side failures are shown like failed replies, in the pending operation's label,
		// and the dialog returns to idle. aMsg is not displayed.
		showMessage(mLastOp, IMillauLockClient.errorToString(mBundle, aError), COLOUR_FAILURE);
		mLastOp = OpType.NONE;
		updateActionStates();
	}
	
	/**
	 * Rebuilds the content pane from scratch for the current device and lock state, re-reading
	 * every text from mBundle. Each of the three branches ends in the same steps: pack, clear the
	 * error labels, and recompute action states.
	 */
	protected void layoutComponents() {
		JPanel contentPane = new JPanel();
		boolean lDeviceLocked = DeviceUtils.isLocked(mDevice);
		
		//Reset all components prior to relayout.
		//The info label is always created, so updateInfoLabel() below always has one.
		mCurrentInfo = null;
		// Nulling these references lets clearErrors and showMessage skip labels that the chosen
		// layout does not create.
		mLockPinField = null;
		mLockConfirmPinField = null;
		mLockErrors = null;
		mUnlockPinField = null;
		mUnlockResetErrors = null;
		mUnlockPinErrors = null;
		
		mCurrentInfo = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.no.device.modalTitle"), JLabel.CENTER);				
		// Action names and tooltips are set again on every layout, so a new bundle from localise
		// takes effect.
		mLockAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.lock.button.label"));
		mLockAction.putValue(AbstractAction.SHORT_DESCRIPTION, ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.lock.button.description"));

		mCancelAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.cancel.button.label"));
		mCancelAction.putValue(AbstractAction.SHORT_DESCRIPTION,  ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.cancel.button.description"));
		
		mUnlockPinAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.unlock.button.label"));
		mUnlockPinAction.putValue(AbstractAction.SHORT_DESCRIPTION, ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.unlock.button.description"));

			
		mUnlockResetAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.button.label"));
		mUnlockResetAction.putValue(AbstractAction.SHORT_DESCRIPTION, ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.button.description"));
	
		if (mDevice == null) {
			// A plain centred message with 15-pixel struts on all four sides.
			int lPadding = 15;
			contentPane.setLayout(new BorderLayout());
			contentPane.add(Box.createHorizontalStrut(lPadding), BorderLayout.EAST);
			contentPane.add(Box.createHorizontalStrut(lPadding), BorderLayout.WEST);
			contentPane.add(Box.createVerticalStrut(lPadding), BorderLayout.SOUTH);
			contentPane.add(Box.createVerticalStrut(lPadding), BorderLayout.NORTH);
			contentPane.add(mCurrentInfo, BorderLayout.CENTER);

			setTitle(ResourceBundleUtils.getString(mBundle, "lock.main.modal.no.device.modalTitle"));
		}
		else if (!lDeviceLocked) {
			//Device is unlocked, offer to lock it
			GroupLayout layout = new GroupLayout(contentPane);
			contentPane.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			
			//Current status
			updateInfoLabel(lDeviceLocked);
	
			//Get lock PIN
			lLockInfo = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.selectPinToLock.label"));
			
			JLabel lLockPinLabel = new JLabel("<html><center>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.label") + ":</center></html>");
			mLockPinField = createPinField();
			// Enter in either PIN field fires the lock action. LockAction checks isEnabled itself,
			// because a plain action listener is called even while the action is disabled.
			mLockPinField.addActionListener(mLockAction);
			
			JLabel lLockConfirmPinLabel = new JLabel("<html><center>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.confirm.label") + ":</center></html>");
			mLockConfirmPinField = createPinField();
			mLockConfirmPinField.addActionListener(mLockAction);
			
			JButton lLockButton = new JButton(mLockAction);;
			JButton lCancelButton = new JButton(mCancelAction);
			
			final JLabel lPinStatusLabel = new JLabel();
			lPinStatusLabel.setIcon(null);
			
			
			// Watches both lock fields. When each holds four characters and they are equal, Lock
			// is enabled and the tick is shown. When both hold four characters but differ, the
			// cross and a mismatch message appear. When either is shorter, the icon and message
			// are cleared.
			PinValidator lPinValidator = new PinValidator() {
				@Override
				protected void onValid() {
					mLockValid = true;
					updateActionStates();
					lPinStatusLabel.setIcon(ImageLibrary.getSafeThemedIcon(mPinConfirmIcons[0]));
					clearErrors();
				}
				@Override
				protected void onInvalid() {
					mLockValid = false;
					updateActionStates();
					lPinStatusLabel.setIcon(ImageLibrary.getSafeThemedIcon(mPinConfirmIcons[1]));
					showMessage(OpType.LOCK, ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.confirm.noMatch.message"), COLOUR_FAILURE);
					resizeToFit();
					
				}
				@Override
				protected void onIncomplete() {
					mLockValid = false;
					updateActionStates();
					lPinStatusLabel.setIcon(null);
					clearErrors();
				}
			};
			// Listeners attach to each field's current document, so this must come after
			// createPinField has installed the LockPinField document.
			lPinValidator.setFields(mLockPinField, mLockConfirmPinField);
			// Lock starts disabled; only the validator's onValid turns it on.
			mLockValid = false;
			
			
			// Error labels start with text from the bundle, so the pack at the end of
			// layoutComponents reserves a line for them. clearErrors then empties them without
			// shrinking the dialog.
			mLockErrors = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.error.lock.label"));
			
			JLabel lDescription = new JLabel("<html>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.locking.description")+ ":<br/>"
					+ "<ul><li>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.locking.description.item1") + "</li>"
					+ "<li>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.locking.description.item2") + "</li>"
					+ "<li>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.locking.description.item3")+ "</li></ul>"
					+ "</html>");
			
			layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(mCurrentInfo)
				.addComponent(lLockInfo)
				.addGroup(layout.createSequentialGroup()
					.addGap(70)
					.addComponent(lLockPinLabel).addComponent(mLockPinField)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(lLockConfirmPinLabel).addComponent(mLockConfirmPinField)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(lPinStatusLabel)
						.addGap(70)
					)
				)
				.addComponent(mLockErrors)				
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(lDescription)
					.addContainerGap()
				)
				.addGroup(layout.createSequentialGroup()
					.addComponent(lLockButton)
					.addComponent(lCancelButton)
				)
			);

			layout.setVerticalGroup(
				layout.createSequentialGroup()
					.addComponent(mCurrentInfo)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(lLockInfo)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addGap(50)
							.addComponent(lLockPinLabel).addComponent(mLockPinField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(lLockConfirmPinLabel).addComponent(mLockConfirmPinField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(lPinStatusLabel))
					.addComponent(mLockErrors)
					.addComponent(lDescription)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addComponent(lLockButton)
							.addComponent(lCancelButton)
					)
			);
			// Lock and Cancel are given equal widths.
			layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {lLockButton, lCancelButton});
			
			setTitle(ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.device.modalTitle"));
		}
		else {
			GroupLayout layout = new GroupLayout(contentPane);
			contentPane.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);

			updateInfoLabel(lDeviceLocked);
			
			mUnlockPinOption = new JRadioButton();
			JLabel lUnlockPinInfo = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.passPinToUnlock.label"));
			JLabel lUnlockPinLabel = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.pin.label"));
			mUnlockPinField = createPinField();
			mUnlockPinField.addActionListener(mUnlockPinAction);
			
			JButton lUnlockPinButton = new JButton(mUnlockPinAction);
			
			mUnlockPinErrors = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.error.unlock.label"));
			
			// A single-field validator never reaches onInvalid, since there is nothing to compare
			// against, so only the length decides. Typing also selects the PIN option. setSelected
			// fires no action event, so the flags are set here instead of through the radio
			// listener.
			PinValidator lPinValidator = new PinValidator() {
				@Override
				protected void onValid() {
					mUnlockPinValid = true;
					mUnlockResetValid = false;
					updateActionStates();
					clearErrors();
					mUnlockPinOption.setSelected(true);
				}
				@Override
				protected void onInvalid() {
				}
				@Override
				protected void onIncomplete() {
					mUnlockPinValid = false;
					mUnlockResetValid = false;
					updateActionStates();
					clearErrors();
					mUnlockPinOption.setSelected(true);
				}
			};
			lPinValidator.setFields(mUnlockPinField);
			
			mUnlockPinValid = false;
			mUnlockResetValid = false;
			
			mUnlockResetOption = new JRadioButton();
			
			JLabel lUnlockResetInfo = new JLabel("<html>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.isolated.description") + "</html>");
			JLabel lUnlockResetLabel = new JLabel(ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.pin.label"));
			JButton lUnlockResetButton = new JButton(mUnlockResetAction);
			mUnlockResetErrors = new JLabel("");
			
			// Without remote reset support, the reset option is disabled and its text becomes an
			// orange warning, so Reset can never be enabled.
			if (!DeviceUtils.hasRemoteReset(mDevice)){
				mUnlockResetOption.setEnabled(false);
				lUnlockResetInfo.setText("<html>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.remote.description") + "</html>");
				lUnlockResetInfo.setForeground(COLOUR_WARNING);				
			}
			ButtonGroup group = new ButtonGroup();
			group.add(mUnlockPinOption);
			group.add(mUnlockResetOption);
			// Choosing the PIN option re-runs validation, so Unlock reflects what is already
			// typed.
			mUnlockPinOption.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					mUnlockResetValid = false;
					lPinValidator.doValidate();
					updateActionStates();
				}
			});
			// Choosing reset enables Reset and disables Unlock; the reset needs no input.
			mUnlockResetOption.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					mUnlockPinValid = false;
					mUnlockResetValid = true;
					updateActionStates();
				}
			});

			// Starts on the PIN option, which matches mUnlockResetValid being false.
			mUnlockPinOption.setSelected(true);
			JButton lCancelButton = new JButton(mCancelAction);
			
			layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(mCurrentInfo)
				.addComponent(lUnlockPinInfo)
				.addComponent(lCancelButton)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mUnlockPinOption) 
						.addComponent(mUnlockResetOption))
					.addGap(20)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addComponent(lUnlockPinLabel).addGap(10)
								.addComponent(mUnlockPinField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(lUnlockResetLabel) 
						.addComponent(lUnlockResetInfo))
					.addGap(20)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(lUnlockPinButton) 
						.addComponent(lUnlockResetButton)))
				.addComponent(mUnlockPinErrors)	
				.addComponent(mUnlockResetErrors)
			);
			layout.setVerticalGroup(
				layout.createSequentialGroup()
					.addComponent(mCurrentInfo)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(lUnlockPinInfo)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addComponent(mUnlockPinOption)
							.addComponent(lUnlockPinLabel)
							.addComponent(mUnlockPinField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(lUnlockPinButton)
					)
					.addComponent(mUnlockPinErrors)					
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addComponent(mUnlockResetOption)
							.addComponent(lUnlockResetLabel)
					)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.CENTER)
							.addComponent(lUnlockResetInfo)
							.addComponent(lUnlockResetButton)
					)
					.addComponent(mUnlockResetErrors)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(lCancelButton)
			);
			layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {lUnlockPinButton, lUnlockResetButton});

			setTitle(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.device.modalTitle"));
		}
		
		setContentPane(contentPane);
		
		// Sizes the dialog to the new layout; later messages can only grow it, through
		// resizeToFit.
		pack();
		
		clearErrors();
		updateActionStates();
	}
	
	/**
	 * Each action is enabled only when the dialog is idle and that action's own flag is set, while
	 * Cancel needs only idle. For example, with mLastOp at LOCK all four are disabled, Cancel
	 * included, until the reply arrives.
	 */
	protected void updateActionStates() {
		mLockAction.setEnabled(
				mLastOp == OpType.NONE
				&& mLockValid);
		
		mUnlockPinAction.setEnabled(
				mLastOp == OpType.NONE
				&& mUnlockPinValid);
		
		mUnlockResetAction.setEnabled(
				mLastOp == OpType.NONE
				&& mUnlockResetValid);
		
		mCancelAction.setEnabled(
				mLastOp == OpType.NONE);
	}
	
	/**
	 * A password field four columns wide whose document is a LockPinField; doValidate requires
	 * exactly PinValidator.PIN_SIZE characters in it.
	 */
	private JTextField createPinField() {
		JPasswordField lPasswordField = new JPasswordField(4);
		LockPinField lPinDocument = new LockPinField();
		lPasswordField.setDocument(lPinDocument);
		return lPasswordField;
	}
	
	/**
	 * Builds HTML of the form "<html><b>name</b> is locked.</html>" from bundle texts. With no
	 * device, the name part is the literal text null.
	 */
	private void updateInfoLabel(boolean aIsLocked) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><b>");
		
		if (mDevice != null) {
			sb.append(mDevice.getName());
		} else {
			sb.append("null");
		}
		
		sb.append("</b> " + ResourceBundleUtils.getString(mBundle, "lock.main.modal.device.info.is.label") + " ");

		if (aIsLocked) {
			sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.device.info.locked.label"));
		} else {
			sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.device.info.unlocked.label"));
		}
		
		sb.append(".</html>");
		
		mCurrentInfo.setText(sb.toString());
	}
	
	/**
	 * Detaches from the device, which leaves the no-device layout behind, and then hides the
	 * dialog.
	 */
	private void doCancel() {
		setDevice(null);
		setVisible(false);
	}

	/**
	 * Grows the dialog to its preferred size but never shrinks it. At 400x300 with a preferred
	 * 450x280 it becomes 450x300; at 400x300 with a preferred 380x290 nothing changes.
	 */
	private void resizeToFit() {
		Dimension lPrefSize = this.getPreferredSize();
		
		int lPrefWidth = Math.max(getWidth(), (int)lPrefSize.getWidth());
		int lPrefHeight = Math.max(getHeight(), (int)lPrefSize.getHeight());
		
		//Only resize if we need to grow to fit display requirements
		if (getWidth() < lPrefWidth || getHeight() < lPrefHeight) {
			setSize(lPrefWidth, lPrefHeight);
		}
	}
	
	private void clearErrors() {
		if (mLockErrors != null){
			mLockErrors.setText("");
		}
		if (mUnlockPinErrors != null){
			mUnlockPinErrors.setText("");
		}
		if (mUnlockResetErrors != null){
			mUnlockResetErrors.setText("");	
		}
	}
	
	/**
	 * Routes text to the given operation's error label. NONE does nothing at all, and a label
	 * absent from the current layout is skipped, though the dialog may still grow.
	 */
	private void showMessage(OpType pOpType, String pMessage, Color aColour) {
		JLabel lErrorField; 
		switch (pOpType) {
		case LOCK: lErrorField = mLockErrors; break;
		case UNLOCK: lErrorField = mUnlockPinErrors; break;
		case RESET: lErrorField = mUnlockResetErrors; break;
		
		default: return; //Do nothing
		}
		if (lErrorField != null){
			lErrorField.setText(pMessage);
			lErrorField.setForeground(aColour);
		}
		resizeToFit();
	}
	
	//Action classes
	
	private final class LockAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		LockAction() {
			putValue(AbstractAction.ACTION_COMMAND_KEY, "Lock");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Guards the Enter-key path, which calls this method even while the action is
			// disabled.
			if (isEnabled()) {
				IpAddress lIp = DeviceUtils.getPrimaryIpAddress(mDevice);
				// A device without a primary address gets no request and mLastOp stays NONE, so
				// nothing changes.
				if (lIp != null) {
					// Marking the operation first disables every action, so a second request
					// cannot be sent before the reply.
					mLastOp = OpType.LOCK;
					updateActionStates();
					clearErrors();
					// Sends the PIN and its confirmation; the final true requests a lock.
					mLockMillauClient.setLock(lIp, mLockPinField.getText(), mLockConfirmPinField.getText(), true);
				}
			}
		}
	}
	
	private final class UnlockPinAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UnlockPinAction() {
			putValue(AbstractAction.ACTION_COMMAND_KEY, "Unlock");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (isEnabled()) {
				IpAddress lIp = DeviceUtils.getPrimaryIpAddress(mDevice);
				if (lIp != null) {
					mLastOp = OpType.UNLOCK;
					updateActionStates();
					clearErrors();
					// The single PIN is passed as both PIN and confirmation; false requests an
					// unlock.
					mLockMillauClient.setLock(lIp, mUnlockPinField.getText(), mUnlockPinField.getText(), false);
				}
			}
		}
	}
	
	private final class UnlockResetAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UnlockResetAction() {
			putValue(AbstractAction.ACTION_COMMAND_KEY, "Reset");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Asks the device's lock status whether a reset is allowed, and repeats the check for
			// as long as it is refused and the user presses Retry on the failure dialog.
			if (isEnabled()) {
				clearErrors();
				boolean lReset = false;
				boolean lReattempt = false;
				do {
					IConmonModel.ILockStatus lLockStatus = getLockStatus(mDevice);				
					int lResult = lLockStatus.canResetStatus();
					// A status of 2 lets the reset go ahead; any other value shows the failure
					// dialog with its reason.
					lReset = (lResult == 2);
					
					if (!lReset) {
						// The failure dialog is created once and reused. It is owned by the owning
						// frame when there is one, otherwise by this dialog.
						if (mPinResetFailedDialog == null) {
							Window lOwner = MillauLockDialog.this.getOwner();
							if(lOwner instanceof JFrame){
								mPinResetFailedDialog = new PinResetDialog((JFrame)MillauLockDialog.this.getOwner());
							} else {
								mPinResetFailedDialog = new PinResetDialog(MillauLockDialog.this);
							}
						}
						StringBuilder sb = new StringBuilder();
						switch (lLockStatus.canResetStatus()) {
							case 0:
								sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.unkown.action"));
							break;
							case 1:
								sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.inProgress.action"));
							break;
							case 2:
							break;
							case 3:
								sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.timeExceeded.action"));
							break;
							case 4:
								sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.notAlone.action.part1"));
								// When other devices are visible, the first one's identifier is
								// added in parentheses.
								if (lLockStatus.numVisibleDevices() > 0) {
									Eui64 addr = lLockStatus.deviceIdAtIndex(0);
									if (addr != null) {
										sb.append(" (");
										sb.append(addr.toString());
										sb.append(")");
									}
								}
								sb.append(" "+ ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.notAlone.action.part2"));
							break;
							case 5:
								sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.bwExceeded.action"));
							break;
							default:
								sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.unlock.reset.default.action"));
							break;
						}
						mPinResetFailedDialog.setErrorText(sb.toString());
						mPinResetFailedDialog.pack();
						mPinResetFailedDialog.setLocationRelativeTo(MillauLockDialog.this);
						// PinResetDialog is modal, so this call blocks until Retry or Cancel hides
						// it, and the retry flag is read only after that.
						mPinResetFailedDialog.setVisible(true);
						lReattempt = mPinResetFailedDialog.isRetryPressed();
					}
					
				} while (!lReset && lReattempt);
				
				// The request is sent only for an allowed reset on a device with a primary
				// address; cancelling the failure dialog leaves this dialog idle.
				if (lReset) {
					IpAddress lIp = DeviceUtils.getPrimaryIpAddress(mDevice);
					if (lIp != null) {
						mLastOp = OpType.RESET;
						updateActionStates();
						clearErrors();
						mLockMillauClient.resetLock(lIp);
					}
				}
			}
			
		}
		/**
		 * Reads the lock status component from the device's conmon model. Returns null when there
		 * is no device, no lock feature or no conmon model.
		 */
		private IConmonModel.ILockStatus getLockStatus(IDevice aDevice){
			if(aDevice == null){
				return null;
			}
			if(!DeviceUtils.hasMillauLock(aDevice)){
				return null;
			}
			IConmonModel lConmonModel = (IConmonModel) aDevice.getModel(IDanteConstants.FEATURE_CONMON);
			if(lConmonModel != null){
				return (IConmonModel.ILockStatus) lConmonModel.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);
			}
			return null;
		}
		
	}
		
	private final class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		CancelAction() {
			putValue(AbstractAction.ACTION_COMMAND_KEY, "Cancel");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			doCancel();
		}
	};
	
	/**
	 * Modal dialog that explains why a reset cannot be done and offers Retry and Cancel; the
	 * caller reads isRetryPressed after it closes.
	 */
	private class PinResetDialog extends IconImageDialog {
		private static final long serialVersionUID = 1L;
	
		/**
		 * Width in pixels to which both HTML labels are wrapped when packing.
		 */
		final int PREF_WIDTH = 350;
		private boolean mRetryPressed;
		private JLabel mRedText;
		private JLabel mBlackText;
		
		public PinResetDialog(JDialog window){
			super(window);
			layoutComponents();
		}
		public PinResetDialog(JFrame window){
			super(window);
			layoutComponents();
		}

		@Override
		public void pack() {
			// Narrowing both labels first makes pack measure the wrapped text height instead of
			// one long line.
			recalcPreferredSize(mRedText, PREF_WIDTH);
			recalcPreferredSize(mBlackText, PREF_WIDTH);
			super.pack();
			// pack() is deliberately run twice
			super.pack();
		}
		
		/**
		 * Puts the reason after the bundle's error prefix; the label shows it in the failure
		 * colour.
		 */
		public void setErrorText(String aError){
			StringBuilder sb = new StringBuilder();			
			sb.append("<html><center>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.error.label") +": ");
			sb.append(aError);
			sb.append("</html></center>");
			mRedText.setText(sb.toString());
		}

		@Override
		public void setVisible(boolean aVisible) {
			// Only a change from hidden to shown clears the flag, so each showing starts out as
			// cancelled and Retry must be pressed again.
			if(!this.isVisible() && aVisible){
				mRetryPressed = false;
			}
			super.setVisible(aVisible);
		}
		public boolean isRetryPressed(){
			return mRetryPressed;
		}

		/**
		 * Sets the label's HTML view to at most aPrefWidth wide so that the following pack
		 * measures wrapped text, then restores the full span on a later event-queue turn. For
		 * example, a 600-pixel line is laid out 350 wide for packing. The label must hold HTML
		 * text, since only then does it carry a view.
		 */
		private void recalcPreferredSize(JComponent c, int aPrefWidth) {
			final View v = (View)c.getClientProperty(BasicHTML.propertyKey);
			final float prefx = v.getPreferredSpan(View.X_AXIS);
			final float prefy = v.getPreferredSpan(View.Y_AXIS);
			v.setSize(Math.min(aPrefWidth, prefx), prefy);
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					v.setSize(prefx, prefy);;
				}
			});
		}
		private void layoutComponents(){
			JPanel lContentPane = new JPanel();
			GroupLayout lLayout = new GroupLayout(lContentPane);
			lLayout.setAutoCreateContainerGaps(true);
			lLayout.setAutoCreateGaps(true);
			
			setTitle( ResourceBundleUtils.getString(mBundle, "lock.main.modal.resetFailed.modalTitle"));

			StringBuilder sb = new StringBuilder();			
			sb.append("<html><center>" + ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.failed.error.description.part1") + "<br/><br/>");			
			sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.failed.error.description.part2"));
			sb.append(" " + ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.failed.error.description.part3") + "<br/><br/>");
			sb.append(ResourceBundleUtils.getString(mBundle, "lock.main.modal.reset.failed.error.description.part4") + "</center></html>");

			mBlackText = new JLabel(sb.toString());
			mBlackText.setHorizontalAlignment(SwingConstants.CENTER);
			mRedText = new JLabel();
			mRedText.setHorizontalAlignment(SwingConstants.CENTER);
			mRedText.setForeground(COLOUR_FAILURE);
			// Default reason, shown until setErrorText is called with the real one.
			setErrorText( ResourceBundleUtils.getString(mBundle, "lock.main.modal.default.error.description"));

			
			JButton lRetryButton = new JButton( ResourceBundleUtils.getString(mBundle, "lock.main.modal.retry.button.label"));
			JButton lCancelButton = new JButton( ResourceBundleUtils.getString(mBundle, "lock.main.modal.lock.cancel.button.label"));
			lRetryButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag is set before hiding, because hiding releases the blocked
					// setVisible call in the reset action.
					mRetryPressed = true;
					PinResetDialog.this.setVisible(false);
				}
			});
			lCancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					PinResetDialog.this.setVisible(false);
				}
			});
			lLayout.setHorizontalGroup(lLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(mBlackText, GroupLayout.DEFAULT_SIZE, 									GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
				.addComponent(mRedText)
				.addGroup(lLayout.createSequentialGroup()
						.addComponent(lRetryButton)
						.addComponent(lCancelButton))				
			);
			
			lLayout.setVerticalGroup(lLayout.createSequentialGroup()
				.addComponent(mBlackText)
				.addComponent(mRedText)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(lLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(lRetryButton)
					.addComponent(lCancelButton))
			);
			lLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {lRetryButton, lCancelButton});

			lContentPane.setLayout(lLayout);
			setContentPane(lContentPane);
			// Modal, so setVisible(true) blocks its caller until the dialog is hidden.
			setModal(true);
		}
		
	}

	/**
	 * Re-checks a set of PIN fields on every document change and reports one of three outcomes
	 * through the abstract callbacks.
	 */
	private abstract class PinValidator {
		public static final int PIN_SIZE = 4;
		/**
		 * Detaches from the previous fields before attaching to the new ones, so an old field no
		 * longer triggers validation.
		 */
		public void setFields(JTextField... aFields){
			for(JTextField field : mFields){
				field.getDocument().removeDocumentListener(mDocListener);				
			}
			mFields.clear();
			for (JTextField field : aFields){
				mFields.add(field);
				field.getDocument().addDocumentListener(mDocListener);
			}
		}

		protected abstract void onValid();
		protected abstract void onInvalid();
		protected abstract void onIncomplete();

		/**
		 * The result is incomplete if any field is not exactly PIN_SIZE long; otherwise it is
		 * valid only if every field equals the first. For example, 1234 and 1234 give onValid,
		 * 1234 and 5678 give onInvalid, 1234 and 12 give onIncomplete, and no fields at all give
		 * onValid.
		 */
		public void doValidate() {
			boolean allValid = true;
			boolean anyIncomplete = false;
			String lastValue = null;
			for (Iterator<JTextField> iterator = mFields.iterator(); iterator.hasNext();) {
				JTextField field = iterator.next();
				boolean isIncomplete = (field.getText().length() != PIN_SIZE);
				anyIncomplete = anyIncomplete || isIncomplete;				
				if(!anyIncomplete){
					if(lastValue != null){
						allValid = allValid && lastValue.equals(field.getText());
						continue;
					}
					if(!anyIncomplete){
						lastValue = field.getText();
					}
				}
			}
			if(anyIncomplete){
				onIncomplete();
			} else if(allValid){
				onValid();
			} else {
				onInvalid();
			}
		}

		private LinkedList<JTextField> mFields = new LinkedList<JTextField>();
		/**
		 * Every insert, removal or attribute change re-runs validation, so the callbacks fire on
		 * each keystroke.
		 */
		private DocumentListener mDocListener = new DocumentListener() {				
			public void insertUpdate(DocumentEvent e) {
				doValidate();
			}
			
			public void removeUpdate(DocumentEvent e) {
				doValidate();
			}
			
			public void changedUpdate(DocumentEvent e) {
				doValidate();
			}
		};		
	}
	// for testing
	public static void main(String[] args) {
		final boolean isLocked = true;
		final boolean isEnrolled = false;
		
		// Exposes createImageLibrary through a method callable here; on failure it prints the
		// trace and returns null.
		class LibraryCreator extends ControllerApplication {
			public LibraryCreator() {
				super(new DanteController(), 0L);
			}
			
			public final ImageLibrary createLocalImageLibrary() {
				try {
					return super.createImageLibrary();
				} catch (QuavetorException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		ImageLibrary imageLibrary = new LibraryCreator().createLocalImageLibrary();
		ThemedImage[] lPinConfirmIcons = new ThemedImage[2];
		lPinConfirmIcons[0] = imageLibrary.getImage("TICK_30");
		lPinConfirmIcons[1] = imageLibrary.getImage("CROSS_30");
		
		// The dialog is shown modally over a NullDevice with no lock client and no app, so
		// setVisible blocks until it closes and the process then exits.
		IDevice device = new NullDevice();
		MillauLockDialog dialog;
		try {
			dialog = new MillauLockDialog(null, lPinConfirmIcons, null, null);
			dialog.setModal(true);
			dialog.setDevice(device);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} catch (QuavetorException e) {
			e.printStackTrace();
		}
		
		System.exit(0);
	}

	@Override
	public void localise(ResourceBundle pBundle) {
		// Stores the bundle and rebuilds, since every text is read during layout.
		mBundle = pBundle;
		layoutComponents();
	}
}

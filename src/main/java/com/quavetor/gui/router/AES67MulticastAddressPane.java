/*
 * Shows a device's current AES67 multicast prefix as 239.N.XXX.XXX and lets the user send a new
 * second octet N to the device. A DeviceObserver watches the device's router feature model and
 * calls onDeviceChanged on relevant updates. onDeviceChanged refreshes the displayed address,
 * clears the entry field, and enables or disables input from lock state, AES67 mode and domain
 * capability. The set action, fired by the button or by Enter in the field, runs updateAddress,
 * which validates the entry and sends 239.N.0.0 through the router controller. localise stores the
 * bundle that the later messages and labels read from.
 */
package com.quavetor.gui.router;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.UnsignedByteDocument;
import com.quavetor.gui.util.PrototypeLabel;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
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

public class AES67MulticastAddressPane extends JComponent implements ILocalisable
{
	private static final long serialVersionUID = 1L;


	public static final String	ACTION_SET			= "Set";

	public AES67MulticastAddressPane(ISwingApplication app, IRouterController controller, IDanteDomainHandler domainHandler)
	{
		mApplication		= app;
		mRouterController	= controller;
		mDeviceObserver		= new DeviceObserver();
		mDomainHandler		= domainHandler;
		
		mAES67AddressField	= new JTextField();
		UnsignedByteDocument document = new UnsignedByteDocument();
		// The document listener enables the set action when text is typed and disables it when the
		// field is emptied.
		document.addDocumentListener(mDocumentListener);
		mAES67AddressField.setDocument(document);
		// Pressing Enter in the field fires the same action as the button.
		mAES67AddressField.addActionListener(mSetAction);

		mCurrentAddrLabel = new JLabel();
		mCurrentAddrLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		mNewAddressLabel = new JLabel();
		mNewAddressLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		mCurrentAddrValue	= new PrototypeLabel();

		mSetButton = new JButton(mSetAction);
		mSetButton.setMargin(new Insets(4, 15, 6, 15));

		mSetAction.setEnabled(true);
		
		setOpaque(false);
		
		GroupLayout layout = new GroupLayout(this);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		setLayout(layout);
		
		// Flexible gaps on both sides centre the content; the labels form a right-aligned column
		// beside a column holding the value label and the field with its button.
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addGap(0,0,Short.MAX_VALUE)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(mCurrentAddrLabel)
				.addComponent(mNewAddressLabel)
				)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent	(mCurrentAddrValue, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGroup	(layout.createSequentialGroup()
					.addComponent(mAES67AddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mSetButton)
					)
				)
			.addGap(0,0,Short.MAX_VALUE)
		);
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent	(mCurrentAddrLabel)
    	    	.addComponent	(mCurrentAddrValue)
				)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent	(mNewAddressLabel)
    	    	.addComponent	(mAES67AddressField)
		    	.addComponent	(mSetButton)
				)
			);

		// Initial refresh, before any device is set, so the value label and enabled state start
		// consistent.
		onDeviceChanged();

	}
	
	public void setDevice(IDevice device)
	{
		mDeviceObserver.setDevice(device);
		onDeviceChanged();
	}
	
	public void setLockStatus(boolean isLocked)
	{
		mIsLocked = isLocked;
		onDeviceChanged();
	}

	protected void updateAddress(ActionEvent e)
	{
		// Without a router model (feature 0) the request is dropped silently, with no dialog.
		IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);
		if (routerModel == null) {
			return;
		}

		int[] octets = new int[4];
		int curPrefix = getCurrentV4Prefix();
		// Bits 16-23 of the stored prefix are the second octet, for example 0xEF450000 gives 0x45
		// = 69. The sentinels -1 and -2 are kept as -1, so they never match an entered octet.
		curPrefix = (curPrefix == -1 || curPrefix == -2) ? -1 : (curPrefix >> 16) & 0xFF; // second octet of the current prefix
		// An empty field yields -1, which falls into the off-range dialog below.
		int newPrefix = getNewPrefix();

        // Only 0 to 255 fits an octet; entering 300 shows the off-range message with 300 filled
        // in.
        if( newPrefix < 0 || newPrefix > 255)
		{
			String html = "<HTML>" + 
				MessageFormat.format(ResourceBundleUtils.getString(mBundle,"device.main.aes67MulticastAddress.pane.set.action.popup.offRange.notice.title"), newPrefix) +
			 "</HTML>";
			mApplication.getDialogs().showError(this, html);

			return;
		}

		if( curPrefix == newPrefix)
		{
			String html = "<HTML>" + 
					MessageFormat.format(ResourceBundleUtils.getString(mBundle,"device.main.aes67MulticastAddress.pane.set.action.popup.unchanged.notice.title"), newPrefix) +
				"</HTML>";
			mApplication.getDialogs().showError(this, html);

			return;
		}

		// The sent address is always 239.N.0.0, so entering 70 sends 239.70.0.0.
		octets[0] = 239;
		octets[1] = newPrefix;
		octets[3] = 0;
		octets[2] = 0;
		
		// The router controller addresses the device by its name, not by object.
		mRouterController.setAES67MulticastPrefix(routerModel.getDevice().getName(), new IpAddress(octets));
		// Analytics are reported only when running in ControllerApplication; the payload is JSON
		// holding the new prefix.
		if(mApplication instanceof ControllerApplication)
		{
			ControllerApplication app = (ControllerApplication) mApplication;
			app.getAnalyticsReporter().submitAction("AES67_MULTICAST_PREFIX_CHANGED", e.getSource(),
					JsonUtil.toJson(Map.of("aes67MulticastPrefix", JsonUtil.toJson(newPrefix))));
		}
	}

	private String getAddressString(int value){
		// Bits 16-23 are the second octet: 0xEF460000 shows as 239.70.XXX.XXX with 70 in bold.
		Integer octet = (value >> 16) & 0xFF;

		return "<HTML>239." + "<B>" + octet.toString() + "</B>.XXX.XXX  </HTML>";
	}

	private int getNewPrefix(){
		String some = mAES67AddressField.getText();
		if (some != null && some.length() > 0)
			return Integer.parseInt(some);
		else
			return -1;
	}

	// -1 when the device has no prefix, -2 when the router model is unavailable
	private int getCurrentV4Prefix(){
		IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);

		if( routerModel != null) {
			// intValue keeps the low 32 bits; 0xEF450000 becomes a negative int, yet shifting
			// right by 16 and masking with 0xFF still yields 0x45.
			Long res = routerModel.getAES67McastPrefixV4();
			if(res != null)
				return res.intValue();
			else
				return -1;
		} else
			return -2;
	}

	private void onDeviceChanged()
	{
		String curAddress ="";
		// Input is allowed only when the device is in AES67 mode and the active domain allows
		// AES67 interoperability.
		boolean isEnabled = DeviceUtils.isAes67ModeEnabled(mDeviceObserver.getDevice()) && mDomainHandler.getActiveDomainCapabilities().canEnableAES67Interoperability();
		int currentPrefix = getCurrentV4Prefix();

		// This test runs before the -2 test, so a disabled device reads "not set" even when its
		// router model is unavailable.
		if(currentPrefix == -1 || !isEnabled)
			curAddress = ResourceBundleUtils.getString(mBundle,"device.main.aes67MulticastAddress.pane.currentAddress.notSet.value.title");
		else
		{
			if (currentPrefix == -2)
				curAddress = ResourceBundleUtils.getString(mBundle,"device.main.aes67MulticastAddress.pane.currentAddress.unknown.value.title");
			else
				curAddress = getAddressString(currentPrefix);

		}

		mCurrentAddrValue.setText(curAddress);

		// Clearing discards any pending entry; if the field held text, the document listener also
		// disables the set action.
		mAES67AddressField.setText("");

		if (mIsLocked)
		{
			mAES67AddressField.setEnabled(false);
			mSetAction.setEnabled(false);
		}
		else if(!isEnabled)
		{
			mAES67AddressField.setEnabled(false);
			mSetAction.setEnabled(false);
		}
		else
			mAES67AddressField.setEnabled(true);
	}
	
	private ISwingApplication				mApplication;
	private IRouterController                      mRouterController;
	private DeviceObserver					mDeviceObserver;
	private JLabel 							mNewAddressLabel;
	private JLabel 							mCurrentAddrLabel;
	private PrototypeLabel							mCurrentAddrValue;
	private JTextField						mAES67AddressField;
	private JButton							mSetButton;
	private boolean							mIsLocked;
	private Action							mSetAction			= new SetAction();
	private IDanteDomainHandler				mDomainHandler;
	private ResourceBundle					mBundle;

	private final DocumentListener			mDocumentListener	=	new DocumentListener()
	{

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			if (mAES67AddressField.getText().length() > 0 )
				mSetAction.setEnabled(true);
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			// The action is disabled only when the field ends up empty, not on every deletion.
			if (mAES67AddressField.getText().length() == 0)
			mSetAction.setEnabled(false);
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{

		}

	};

	private final class SetAction extends AbstractAction implements ILocalisable
	{
		private static final long serialVersionUID = 1L;


		@Override
		public void actionPerformed(ActionEvent e)
		{

			updateAddress(e);
			// The field is cleared after every attempt, including ones rejected with an error
			// dialog.
			mAES67AddressField.setText("");

		}

		@Override
		public void localise(ResourceBundle bundle)
		{
			// The key expands to device.main.aes67MulticastAddress.pane.set.action.tooltip.title,
			// with the lower-cased ACTION_SET as the "set" segment.
			putValue	(SHORT_DESCRIPTION,
						ResourceBundleUtils.getString(bundle,
								"device" + "." + "main" + "." + "aes67MulticastAddress.pane" + "." + ACTION_SET.toLowerCase().trim() + "." + "action" + "." + "tooltip" + "." + "title"));
			putValue	(NAME,
						ResourceBundleUtils.getString(bundle,
								"device" + "." + "main" + "." + "aes67MulticastAddress.pane" + "." + ACTION_SET.toLowerCase().trim() + "." + "action" + "." + "name" + "." + "title"));
		}

	}


	private class DeviceObserver extends AbstractDeviceObserver
	{
		
		public DeviceObserver()
		{
			super(new boolean[] { true, true, false, false }, null);
		}


		@Override
		protected void onComponentUpdated(int feature, int component)
		{

			// Only these feature and component pairs trigger a refresh; all other updates are
			// ignored.
			if(feature == 1){
				if((component == 0 ) || (component == 14))

					onDeviceChanged();
			}else{
					if(feature == 0 && component == 5)
						onDeviceChanged();
			}


		}
		
		@Override
		protected void onFeatureModelAdded(int feature)
		{

			// Adding or removing a feature model changes what getCurrentV4Prefix reports, so the
			// display is refreshed.
			onDeviceChanged();

		}


		@Override
		protected void onFeatureModelRemoved(int feature)
		{
			onDeviceChanged();
		}

	}


	@Override
	public void localise(ResourceBundle bundle)
	{
		// The bundle is kept for the dialog messages and the value text that onDeviceChanged and
		// updateAddress build later.
		mBundle = bundle;
		((ILocalisable)mSetAction).localise(bundle			);
		mCurrentAddrLabel.setText(ResourceBundleUtils.getString(bundle,
				"device.main.aes67MulticastAddress.pane.currentAddress.label.title") + ": ");
		mNewAddressLabel.setText(ResourceBundleUtils.getString(bundle,
				"device.main.aes67MulticastAddress.pane.newAddress.label.title") + ": ");


		// Refreshing after the bundle is set redraws the current-address text in the new language.
		onDeviceChanged();
		
	}

}

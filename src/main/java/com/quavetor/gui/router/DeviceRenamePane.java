/*
 * Shows the selected device's name in an editable field with an apply button and a description
 * line, and renames the device through the router controller once the user confirms. A
 * DeviceObserver tracks the device's router feature model and calls updatePane when capabilities
 * change or the model is removed; setDevice, setLockStatus, onDomainUpdate and localise also call
 * it. updatePane rewrites the field and enables it only when the device type, lock state, router
 * capability and domain all allow renaming, and it always leaves the apply button disabled. Each
 * edit of the field runs updateApplyButton, and Enter or the apply button runs checkNewName, which
 * validates the name and asks for confirmation.
 */
package com.quavetor.gui.router;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DanteValidationRegex;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.gui.util.RoundedComponent;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A rounded panel showing a rename device controls.
 */
public class DeviceRenamePane extends RoundedComponent implements ActionListener, FocusListener, DocumentListener, IDanteConstants, IConmonConstants, IDialogConstants, ILocalisable, ThemeDesignUpdater
{

	/////
	// private classes
	/////
	
	/**
	 * Observes the Network Model for changes
	 */
	class DeviceObserver extends AbstractDeviceObserver
	{
		public DeviceObserver()
		{
			super (0);
		}
		
		protected void featureModelUpdate(IFeatureModel model, IFeatureModel.IUpdate update)
		{
		   // Only "capabilities" updates trigger a refresh; other update types leave the pane
		   // unchanged.
		   if ("capabilities".equals(update.getType())) updatePane();
		}
		
		protected void onFeatureModelRemoved(int feature) 
		{
			// Rebuilds the pane; if no router model is found, updatePane clears the name, disables
			// the field and blanks the description.
			updatePane();
		}

	}

	
	/////
	// data
	/////

	private static final long serialVersionUID = 1L;
	
	private ISwingApplication mSwingApplication;
	private IRouterController mRouterController;
	private DeviceObserver mDeviceObserver;
	//
	private JLabel mTitle;
	private JTextField mName;
	private JLabel mDescription;
	/**
	 * While true, checkNewName returns at once; updatePane sets it for the whole of its rewrite of
	 * the field.
	 */
	private boolean mIgnoreChanges;
	/**
	 * When true, updatePane keeps the name field disabled whatever the router capability or domain
	 * allow.
	 */
	private boolean mIsLocked;
	//
	private DeviceNameDocument mDeviceNameDocument;
	private JButton mApplyButton;
	
	private IDanteDomainHandler mDomainHandler;

	/** True when domain allows renaming devices */
	private boolean mCanRenameDevice;

	/** The resource bundle in use */
	private ResourceBundle mBundle;	

	/**
	 * Preferred apply button size in pixels, applied in the constructor.
	 */
	private int BUTTON_WIDTH = 128;
	private int BUTTON_HEIGHT = 32;
	
	/**
	 * Column count passed to the JTextField; the group layout below still pins the field to 444
	 * pixels wide.
	 */
	private final int TEXT_FIELD_WIDTH=23;
	
	/**
	 * Construct a device rename panel.
	 * @param swingApplication The swing application.
	 * @param routerController The router controller.
	 * @param domainHandler The domain handler.
	 */
	public DeviceRenamePane(ISwingApplication swingApplication, IRouterController routerController, IDanteDomainHandler domainHandler)
	{
		// Registers the pane for theme changes; as a ThemeDesignUpdater it re-reads the button
		// background in updateThemeDesign.
		ThemeObserver.attach(this);
		
		mSwingApplication = swingApplication;
		mRouterController = routerController;
		mDomainHandler=domainHandler;
		// Cached so that onDomainUpdate can tell when the domain's rename capability flips and
		// refresh only then.
		mCanRenameDevice = domainHandler.getActiveDomainCapabilities().canRenameDevice();

		mDeviceObserver = new DeviceObserver();
		
		mDeviceNameDocument = new DeviceNameDocument();
		// Every insert, remove or attribute change in the name document calls updateApplyButton.
		mDeviceNameDocument.addDocumentListener(this);
		
		mName = new JTextField(mDeviceNameDocument, "", TEXT_FIELD_WIDTH);
		mName.getDocument().addDocumentListener(this);
		mName.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				// Escape discards the edit by putting the device's current name back; with no
				// router model it does nothing.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);
					if (routerModel != null)
						mName.setText(routerModel.getDevice().getName());
				}
			}
		});
		
		mApplyButton = new JButton();
		mApplyButton.addActionListener(this);
		mApplyButton.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		mApplyButton.setBackground(UIManager.getColor("TitlePane.background"));

		mName.addActionListener(this);
		mName.addFocusListener(this);
		//
		mTitle = new JLabel();
		mTitle.setHorizontalAlignment(SwingConstants.LEADING);
		
		mApplyButton.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		mApplyButton.setBackground(UIManager.getColor("TitlePane.background"));
		
		JPanel renamePaneGroup = new JPanel();
		GroupLayout layout = new GroupLayout(renamePaneGroup);
		renamePaneGroup.setOpaque(false);
		renamePaneGroup.setLayout(layout);
		// Zero-minimum stretchable gaps on both sides centre the fixed 444-pixel field, a 24-pixel
		// gap and the button within the row.
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addGap(0, 0, Short.MAX_VALUE)
			.addComponent(mName, 444, 444, 444)
			.addGap(24)
			.addComponent(mApplyButton)
			.addGap(0, 0, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(mName)
			.addComponent(mApplyButton));

		//
		mDescription = new JLabel();
		mDescription.setHorizontalAlignment(SwingConstants.CENTER);
		mDescription.setFont(mDescription.getFont().deriveFont(14f));
		// Layout
		this.setLayout(new GridBagLayout());
		//
		int gridY = 0;
		addTitle(mTitle);
		gridY++;
		// gridY places the field-and-button group on row 1 and the description on row 2, below the
		// title; the insets pad the group 142 pixels on the left and 48 on the right.
		SwingUtils.add(this, renamePaneGroup, 0, gridY++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(4, 142, 0,48));
		SwingUtils.add(this, mDescription, 0, gridY++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		//
		updatePane();		
	}
	
	/**
	 * Set the title for the pane.
	 * @param title The title.
	 */
	public void setTitle(String title)
	{
		mTitle.setText(title);
	}
	
	/**
	 * Set the device for the pane.
	 * @param device The device or null.
	 */
	public void setDevice(IDevice device)
	{
		mDeviceObserver.setDevice(device);
		// Rebuilds straight away so the field shows the new device's name, or an empty disabled
		// field when no router model is found.
		updatePane();
	}
	
	
	/**
	 * Set the locked status.
	 * @param isLocked true when locked.
	 */
	public void setLockStatus(boolean isLocked)
	{
		mIsLocked = isLocked;
		updatePane();
	}
	
	/**
	 * Called when domain configuration has been updated
	 */
	public void onDomainUpdate()
	{
		// Check to see if the canRenameDevice capability has changed
		if (mCanRenameDevice != mDomainHandler.getActiveDomainCapabilities().canRenameDevice())
		{
			mCanRenameDevice = mDomainHandler.getActiveDomainCapabilities().canRenameDevice();
			// Refreshes only on an actual change, so unrelated domain updates leave any text being
			// typed alone.
			updatePane();
		}
	}

	/**
	 * Update the pane.
	 */
	protected void updatePane()
	{
		// Stops checkNewName from acting while the field text is rewritten below.
		mIgnoreChanges = true;
		//
		String name = "";
		String description = "";
		boolean canRename = false;
		//
		IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);
		if (routerModel != null)
		{
			// Get name
			name = routerModel.getDevice().getName();
			//
			int deviceType = DeviceUtils.getDeviceType(routerModel.getDevice());
			// Device types 3 and 4 get a fixed description and never become editable; type 2 does
			// the same when isPre_3_7_0_DVS holds.
			if ((deviceType == 3) || (deviceType == 4))
			{
				description = ResourceBundleUtils.getString(mBundle, "deviceRenamePane.updatePane.description.device.dlplegacy");
			}
			else if ((deviceType == 2) && DeviceUtils.isPre_3_7_0_DVS(routerModel.getDevice()))
			{
				description = ResourceBundleUtils.getString(mBundle, "deviceRenamePane.updatePane.description.device.dvs");
			}
			else
			{
				// Locking wins over capabilities: canRename stays false and no description is
				// shown.
				if (mIsLocked)
					canRename = false;
				else
				{
					// Get capability			
					canRename = routerModel.getCapabilityFlag(0);
					
					// Check to see if the domain allows renaming devices
					mCanRenameDevice = mDomainHandler.getActiveDomainCapabilities().canRenameDevice();
					
					// Example: router flag true but the domain forbids renaming gives a disabled
					// field plus the cannotrename text; a false router flag simply disables the
					// field without a message.
					if (canRename && !mCanRenameDevice)
					{
						// Rename disabled here because domain restricts renaming devices
						canRename = false;
						description = ResourceBundleUtils.getString(mBundle, "deviceRenamePane.updatePane.description.cannotrename");
					}
				}
			}
		}
		//
		mName.setText(name);
		mName.setEnabled(canRename);
		mApplyButton.setEnabled(false);
		// The HTML table lets the label wrap a long description and centre it.
		mDescription.setText("<HTML><TABLE><TR><TD ALIGN=CENTER>" + description + "</TD></TR></TABLE></HTML>");
		//
		mIgnoreChanges = false;
	}

	/////////
	// FocusListener
	/////////
	@Override
	public void focusLost(FocusEvent e)
	{
		if (e.getSource() != mName) return;
	}

	@Override
	public void focusGained(FocusEvent e)
	{							
		if (e.getSource() != mName) return;
		
		// Switches on the name document's legal-character test once the user focuses the field.
		mDeviceNameDocument.needsTestForLegalChars(true);
	}

	/**
	 * Check for new name. If invalid revert name.
	 */
	private void checkNewName()
	{
		//
		if (mIgnoreChanges) return;
		//
		IDevice device = mDeviceObserver.getDevice();
		if (device == null) return;

		// Only devices with the router feature are renamed; with no device or no router feature
		// nothing happens.
		if (!device.hasFeature(FEATURE_ROUTER)) return;
		//
		String oldName = device.getName();
		String newName = mName.getText();
		// Trap no name entered (we don't support empty names) and replace it with the default
		if (newName == null || newName.equals(""))
		{
			IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);
			if (routerModel != null)
			{
				String name = routerModel.getDefaultName();
				if (name != null)
				{
					// Putting the default name back triggers updateApplyButton again; no rename is
					// requested on this path.
					mName.setText(name);
				}
			}
			return;
		}

		// Names differing only in case are not applied
		if (SafeEquals.safeEqualsIgnoreCase(oldName, newName))
			return;
		
		StringBuilder sbHtml = new StringBuilder();

		// A name already used by another device shows an error and restores the old name, and no
		// rename is sent.
		if (mRouterController.hasDeviceWithName(newName))
		{
			sbHtml.append("<HTML>")
				.append(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "deviceRenamePane.checkNewName.description.hasDeviceWithName"), oldName, newName))
				.append("</HTML>");
			
			mSwingApplication.getDialogs().showError(this, sbHtml.toString());
			mName.setText(oldName);
			return;
		}
		
		sbHtml.append("<HTML>")
		.append(ResourceBundleUtils.getString(mBundle, "deviceRenamePane.checkNewName.description.hasNotDeviceWithName.part1"))
		.append("<BR>")
		.append(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "deviceRenamePane.checkNewName.description.hasNotDeviceWithName.part2"), oldName, newName))
		.append("?<BR>")
		.append("</HTML>");
		
		// renameDevice is called only on a yes answer; on no the field keeps the typed name.
		if (mSwingApplication.getDialogs().queryYesNo(this, ResourceBundleUtils.getString(mBundle, "application.name"), sbHtml.toString()))
		{
			mRouterController.renameDevice(oldName, newName);
		}
	}
	
	/////////
	// ActionListener
	/////////
	@Override
	public void actionPerformed(ActionEvent ae)
	{

		// Enter in the name field and apply clicks share this path, and both are blocked while
		// updateApplyButton keeps apply disabled for invalid or case-only edits.
		if((ae.getSource() instanceof JTextField && ae.getSource() == mName) || ae.getSource() == mApplyButton)
		{
			if (mApplyButton.isEnabled())
			{
				checkNewName();
			}
		}		
	}
	
	
	/**
	* Enable the apply button whenever the input field name is a legal DNS name
	* and is not the existing name
	*/
	public void updateApplyButton()
	{
		// Use the letter-digit-hyphen rule for determining allowed characters
		Pattern validDeviceNameRegex = DanteValidationRegex.DEVICE_NAME_REGEX_C;
		// matches() requires the whole text, not just a part of it, to fit the pattern.
		boolean isValid = validDeviceNameRegex.matcher(mName.getText()).matches();
		boolean nameCaseChanged=false;
		boolean nameChanged=false;
		String description = "";

		//////////////////////////////////////////////////////////////////
		// Disable apply button if the text is the same as the device's 
		//////////////////////////////////////////////////////////////////
		
		IRouterModel routerModel = (IRouterModel)mDeviceObserver.getFeatureModel(0);
		if (routerModel != null)
		{					
			// Example: device "Amp-1" with text "amp-1" is only a case change, so nameChanged
			// stays false and apply stays off; "Amp-2" sets nameChanged and enables apply if the
			// regex matches. With no router model nameChanged stays false.
			if (!SafeEquals.safeEquals(mName.getText(), routerModel.getDevice().getName()))
			{					
				nameCaseChanged = SafeEquals.safeEqualsIgnoreCase(mName.getText(), routerModel.getDevice().getName());	
				nameChanged = !nameCaseChanged;
			}
		}	
		
		mApplyButton.setEnabled(isValid && nameChanged);	

		if (nameChanged)
		{
			description = ResourceBundleUtils.getString(mBundle, "deviceRenamePane.checkNewName.description.updateApplyButton");
		}

		// Descriptions longer than four characters get a 4-pixel top border, and shorter ones,
		// including the empty string, get 7; the bottom is 11 either way.
		if (description.length()>4)
		{
			mDescription.setBorder(new EmptyBorder(4, 0, 11, 0));	
		}
		else if (description.length()<=4)
		{
			mDescription.setBorder(new EmptyBorder(7, 0, 11, 0));	
		}

		mDescription.setText("<HTML><TABLE><TR><TD ALIGN=CENTER>" + description + "</TD></TR></TABLE></HTML>");	
		
	}
			
	/////////
	// DocumentListener
	/////////
	@Override
	public void changedUpdate(DocumentEvent de)
	{
		// All three document events lead to the same button and description refresh.
		updateApplyButton();
	}

	@Override
	public void insertUpdate(DocumentEvent de)
	{
		updateApplyButton();
	}

	@Override
	public void removeUpdate(DocumentEvent de)
	{
		updateApplyButton();
	}
	
	
	
	////
	// ILocalisable

	/**
	 * Update.
	 */
	private void update()
	{
		// Labels come from mBundle; updatePane then rebuilds the description in the same language.
		setTitle(ResourceBundleUtils.getString(mBundle, "deviceConfigPane.rename.title"));
		mApplyButton.setText(ResourceBundleUtils.getString(mBundle, "deviceRenamePane.applyButton.title"));
		mApplyButton.setToolTipText(ResourceBundleUtils.getString(mBundle, "deviceRenamePane.applyButton.tooltip.title"));
		updatePane();
	}
	
	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle is ignored and the previous texts stay.
		if (bundle != null)
		{
			mBundle = bundle;
			update();
		}
		
	}

	@Override
	public void updateThemeDesign()
	{
		// Reapplies TitlePane.background from the current look and feel after a theme change,
		// rebuilt from its RGB value.
		mApplyButton.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
	}

}

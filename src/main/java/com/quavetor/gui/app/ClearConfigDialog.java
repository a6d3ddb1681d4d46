package com.quavetor.gui.app;

import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.gui.util.OptionsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

//
// class ClearConfigDialog
//
// Dialog for the clear config command.
// An OK and cancel button appear on the dialog, as well as two
// check boxes allowing the user to select what actions will be performed
// when the clear config command is issued i.e. whether the IP
// settings are kept and whether the device is to be rebooted.
// getActionCommands() returns the commands selected for the clear 
// config operation.
//

public class ClearConfigDialog
extends LabelDialog
{
	private JCheckBox[]				mCheckBoxes;
	String					mTitle = "Clear Configuration";
	
	// public constants 
	public static final int			ACTION_KEEP_IP_INDEX	= 0;
	public static final int			ACTION_REBOOT_INDEX		= 1;
	public static final int			ACTION_CLEAR_ALL_INDEX	= 2;	
	
	/**
	 * Each flag equals 1 shifted left by its matching *_INDEX, because setActionCommands sets bit
	 * (1<<i) for checked box i. Keep both sets in step.
	 */
	public static final int			ACTION_KEEP_IP			= 0x1;
	public static final int			ACTION_REBOOT			= 0x2;
	public static final int			ACTION_CLEAR_ALL		= 0x4;
	
	// action commands	
	private static final String		ACTION_NAME_KEEP_IP 	= "Keep IP Settings";
	private static final String		ACTION_NAME_REBOOT		= "Reboot";

	/**
	 * Entry order must match the *_INDEX constants, since check box i is built from entry i.
	 */
	private static OptionsDialog.ButtonInfo[]		BUTTONS	= { new OptionsDialog.ButtonInfo(ACTION_NAME_KEEP_IP, null),
																new OptionsDialog.ButtonInfo(ACTION_NAME_REBOOT, null)
	 															};

	private int						mActionFlags;
	private boolean					mEnableReboot;
	private boolean					mEnableKeepIPSettings;
	private boolean					mEnableClearAll;
	
	//
	//	ClearConfigDialog
	//	
	public ClearConfigDialog( JFrame owner, boolean enableReboot, boolean enableKeepIPSettings, 
	                          boolean enableClearAll, ThemedImage okIcon, ThemedImage cancelIcon  )
	{
		super(owner);
		
		mEnableReboot			= enableReboot;
		mEnableKeepIPSettings 	= enableKeepIPSettings;
		mEnableClearAll			= enableClearAll;
		
		init(okIcon, cancelIcon);
		center(owner);
	}
	
	protected void init(ThemedImage okIcon, ThemedImage cancelIcon)
	{
		int i;
		JPanel buttonsPanel;

		// add ok and cancel buttons
		mFocusedButtonText = "Ok";
		// Start with no actions; setActionCommands only ORs bits in and never clears them.
		mActionFlags = 0;
		super.initOkCancel(mTitle, null, null, okIcon, cancelIcon);
		
		mCheckBoxes = new JCheckBox[BUTTONS.length];
				
		// create panel of buttons 
		buttonsPanel = new JPanel( new GridLayout(2,1) );
			
		for (i=0;i<BUTTONS.length;i++)
		{
			mCheckBoxes[i] = new JCheckBox();
			mCheckBoxes[i].addActionListener(this);

			if (BUTTONS[i].mText != null)
				mCheckBoxes[i].setText(BUTTONS[i].mText);
			if (BUTTONS[i].mIcon != null)
				mCheckBoxes[i].setIcon(ImageLibrary.getSafeThemedIcon(BUTTONS[i].mIcon));
				
			buttonsPanel.add(mCheckBoxes[i]);
		}
			
		mCheckBoxes[ACTION_REBOOT_INDEX].setEnabled(mEnableReboot);
		mCheckBoxes[ACTION_KEEP_IP_INDEX].setEnabled(mEnableKeepIPSettings);
		// Keep IP starts checked whenever the user is allowed to change it.
		if (mEnableKeepIPSettings) mCheckBoxes[ACTION_KEEP_IP_INDEX].setSelected(true);		
						
		getContentPane().add(buttonsPanel, BorderLayout.CENTER);
		
		setMinimumSize( new Dimension(200,100) );
		pack();
	}

	/**
	 * Example: Reboot checked and Keep IP unchecked with clear-all enabled gives ACTION_REBOOT |
	 * ACTION_CLEAR_ALL = 0x6; both boxes checked gives 0x3.
	 */
	private void setActionCommands()
	{
		// mActionFlags initialised to 0 before dialog displayed
		for (int i=0;i<BUTTONS.length;i++)
		{
			if ( mCheckBoxes[i].isSelected() )
				mActionFlags |= (1<<i);
			else
			{
				// Not keeping the IP settings means clearing everything, but only when clear-all
				// was enabled.
				if ((i==ACTION_KEEP_IP_INDEX) && (mEnableClearAll))
					mActionFlags |= ACTION_CLEAR_ALL;
			}
		}
	}
	
	// retrieve actions commands after OK button pressed
	public int getActionCommands()
	{
		// Only OK adds bits, so a freshly built dialog closed with Cancel returns 0.
		return (mActionFlags);
	}
		
	//
	//	public void actionPerformed(ActionEvent ae)
	//
  	public void actionPerformed(ActionEvent ae) 
	{
		// Check box clicks reach this listener too and are ignored. Only OK and Cancel close the
		// dialog, and on OK the flags are captured before the base class handles the event.
		if ( (ae.getActionCommand()=="Ok") || (ae.getActionCommand()=="Cancel") )
		{
			if ( ae.getActionCommand()=="Ok" )
				setActionCommands();
				
			super.actionPerformed(ae);
			setVisible(false);
		}
  	} // actionPerformed()


} // ClearConfigDialog

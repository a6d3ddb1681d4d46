/*
 * Shows a LegacyNetworkPreset in a read-only tree under a confirmation prompt with OK and Cancel
 * buttons. The constructor builds and centres the whole window. Because the dialog is modal,
 * showing it blocks the caller until a button disposes it, after which getResult reports the
 * choice.
 */
package com.quavetor.gui.presets;

import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.presets.legacy.LegacyNetworkPreset;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog which shows a preset and asks whether to load it
 * @see com.quavetor.presets
 */
public class PresetsDialog extends JDialog implements ActionListener
{
	public static final String PROMPT = "<HTML><FONT size=+1>Are you sure you want to load this preset?</FONT></HTML>";
	
	private NetworkPresetTreeModel mModel;
	private JTree mTree;
	private JLabel mPrompt;
	private JButton mOk, mCancel;
	private boolean mResult;
	
	public PresetsDialog (Frame parent, LegacyNetworkPreset preset)
	{
		// n.b. modal
		super (parent, true);
		
		// The title uses the preset's file name when it came from a file, and "Presets" otherwise.
		if (preset.getFile() != null)
		{
			setTitle (preset.getFile().getName());
		}
		else
		{
			setTitle ("Presets");
		}
		
		mModel = new NetworkPresetTreeModel (preset);
		mTree = new JTree (mModel);
		mTree.setEditable (false);
		// This renderer colours nodes by applicability and pending changes.
		mTree.setCellRenderer (new NetworkPresetsTreeCellRenderer());
		mTree.setBorder (new EmptyBorder (5,5,5,5));
		
		mPrompt = new JLabel (PROMPT);
		mPrompt.setAlignmentY (0.5f);
		mPrompt.setBorder (new EmptyBorder (5,5,5,5));
		
		mOk = new JButton ("OK");
		mOk.addActionListener (this);
		mCancel = new JButton ("Cancel");
		mCancel.addActionListener (this);
		
		JPanel main = new JPanel (new BorderLayout());
		JPanel buttons = new JPanel (new FlowLayout());
		JScrollPane scroll = new JScrollPane (mTree);
		main.add (mPrompt, BorderLayout.NORTH);
		main.add (scroll, BorderLayout.CENTER);
		main.add (buttons, BorderLayout.SOUTH);
		buttons.add (mOk);
		buttons.add (mCancel);
		setContentPane (main);
		
		// pack runs before centring so the dialog's size is known when it is positioned.
		pack();
		ScreenUtils.centerOnScreen (this);
	}
	
	/**
	 * Stays false unless OK was pressed, so closing the window counts as a cancel.
	 */
	public boolean getResult()
	{
		return mResult;
	}
	
	public void actionPerformed (ActionEvent ae)
	{
		// Both buttons share this listener, so the source is compared by identity to tell them
		// apart.
		if (ae.getSource() == mOk)
		{
			mResult = true;
			dispose();
		}
		else if (ae.getSource() == mCancel)
		{
			mResult = false;
			dispose();
		}
	}
}

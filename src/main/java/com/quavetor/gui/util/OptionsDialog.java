/*
 * Abstract base dialog with a fixed row of buttons along the bottom of a BorderLayout content
 * pane. A subclass calls one of the init overloads to set modality and title and to build the
 * buttons from ButtonInfo descriptions. Each button reports to actionPerformed, which stores its
 * action command, so getAction tells which button was pressed last. setButtonEnabled,
 * setButtonFocus and setKeyBindings find buttons by that command, compared without regard to case,
 * and need init to have run first because mButtons is null until then.
 */
package com.quavetor.gui.util;

import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public abstract class OptionsDialog extends IconImageDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private AbstractButton [] mButtons;
	private String mAction;
	private JPanel mButtonsPane;
	
	/**
	 * Describes one button: either literal display text, which then doubles as the action command,
	 * or a command plus a resource-bundle key for the label, built through the factory methods.
	 */
	public static class ButtonInfo {
		public String mText;
		private String mCommand;
		private String mKey;
		public ThemedImage mIcon;
		public boolean mIsToggle;

		public ButtonInfo(String text, ThemedImage icon) {
			mText = text;
			mIcon = icon;
		}
		public ButtonInfo(String text, ThemedImage icon, boolean toggle) {
			mText = text;
			mIcon = icon;
			mIsToggle = toggle;
		}
		private ButtonInfo(String command, String key, ThemedImage icon, boolean toggle) {
			mCommand = command;
			mKey = key;
			mIcon = icon;
			mIsToggle = toggle;
		}
		public static ButtonInfo createButton(String command, String key, ThemedImage icon) {
			return new ButtonInfo(command, key, icon, false);
		}
		public static ButtonInfo createToggleButton(String command, String key, ThemedImage icon) {
			return new ButtonInfo(command, key, icon, true);
		}
	}

	public OptionsDialog(Window parent) {
		super(parent);
		
		setContentPane(new JPanel(new BorderLayout()));
		mButtonsPane = new JPanel(new FlowLayout());
		
		// Always at the bottom
		getContentPane().add(mButtonsPane, BorderLayout.SOUTH);
	}
	
	/**
	 * These convenience overloads wrap a single button in an array and pass a null resource bundle
	 * where none is given.
	 */
	protected void init(boolean modal, String title, ButtonInfo button) {
		init(modal, title, new ButtonInfo [] { button });
	}
	protected void init(boolean modal, String title, ButtonInfo [] buttons) {
		init(modal, title, buttons, null);
	}
	protected void init(boolean modal, String title, ButtonInfo button, ResourceBundle resBundle) {
		init(modal, title, new ButtonInfo [] { button }, resBundle);
	}
	protected void init(boolean modal, String title, ButtonInfo [] buttons, ResourceBundle resBundle) {
		setModal(modal);
		setTitle(title);

		// Clearing the pane lets init be called again to replace the whole button row.
		mButtonsPane.removeAll();
		mButtonsPane.setBorder(new EmptyBorder(0, 32, 27, 32));
		
		mButtons = new AbstractButton[buttons.length];
		for (int b = 0; b < buttons.length; b ++) {
			ButtonInfo bi = buttons[b]; 
			// Both kinds of button get the same fixed 128 by 32 size so the row lines up evenly.
			if (bi.mIsToggle) {
				mButtons[b] = new JToggleButton();
				mButtons[b].setMinimumSize(new Dimension(128, 32));
				mButtons[b].setPreferredSize(new Dimension(128, 32));
				mButtons[b].setMaximumSize(new Dimension(128, 32));
			} else {
				mButtons[b] = new JButton();
				mButtons[b].setMinimumSize(new Dimension(128, 32));
				mButtons[b].setPreferredSize(new Dimension(128, 32));
				mButtons[b].setMaximumSize(new Dimension(128, 32));
			}
			// Buttons built from literal text use that text as their command, so callers look them
			// up by the visible label.
			mButtons[b].setActionCommand((bi.mCommand != null) ? bi.mCommand : bi.mText);
			mButtons[b].addActionListener(this);
			// Literal text takes precedence over a resource key.
			if (bi.mText != null) {
				mButtons[b].setText(bi.mText);
			} else if (bi.mKey != null) {
				if (resBundle != null) {
					mButtons[b].setText(ResourceBundleUtils.getString(resBundle, bi.mKey));
				} else {
					mButtons[b].setText(ResourceBundleUtils.getString(resBundle, bi.mCommand));
				}
			}
			if (bi.mIcon != null) {
				mButtons[b].setIcon(ImageLibrary.getSafeThemedIcon(bi.mIcon));
			}
			    		
			mButtons[b].setBackground(UIManager.getColor("Table.background"));

			mButtonsPane.add(mButtons[b]);
		}
	}
	
	public String getAction() {
		return mAction;
	}
	public void setButtonEnabled(String command, boolean enabled) {
		// Every button whose command matches is changed; a null command matches nothing.
		for (int b = 0; b < mButtons.length; b++) {
			if ((command != null) && command.equalsIgnoreCase(mButtons[b].getActionCommand())) {
				mButtons[b].setEnabled(enabled);
			}
		}
	}
	
	public void setButtonFocus(String command) {
		for (int b = 0; b < mButtons.length; b++) {
			// Only a plain JButton can become the root pane's default button, so a matching toggle
			// button is skipped.
			if ((command != null) && command.equalsIgnoreCase(mButtons[b].getActionCommand()) && mButtons[b] instanceof JButton) {
				getRootPane().setDefaultButton((JButton)mButtons[b]);
				mButtons[b].requestFocusInWindow();
			}
		}
	}
	
	public void setKeyBindings(String command, String binding, KeyStroke keystroke, Action action) {
		for (int b = 0; b < mButtons.length; b++) {
			if ((command != null) && command.equalsIgnoreCase(mButtons[b].getActionCommand())) {
				// WHEN_IN_FOCUSED_WINDOW makes the keystroke fire while any component in the
				// dialog has focus; binding is the name that links the input map entry to the
				// action.
				mButtons[b].getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keystroke, binding);
				mButtons[b].getActionMap().put(binding, action);
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the most recent command is kept; it stays null until some button is pressed.
		mAction = e.getActionCommand(); 
	}
	
	protected void center() {
		ScreenUtils.centerOnScreen(this);
	}
	/**
	 * Falls back to centring on the screen when there is no parent.
	 */
	protected void center(Window parent) {
		if (parent != null) {
			ScreenUtils.centerOnParent(this, parent);
		} else {
			ScreenUtils.centerOnScreen(this);
		}
	}
}

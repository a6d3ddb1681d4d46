package com.quavetor.gui.util;

import com.quavetor.gui.themes.ThemedImage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * A LabelDialog is a dialog that displays an icon and a message. Mainly this
 * dialog is used for displaying messages. However it can also display button
 * pick lists, similar to JOptionPane's queries.
 * 
 */
public class LabelDialog extends OptionsDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Empty border, in pixels, on each side of the icon and message panel.
	 */
	private static final int BORDER_SIZE = 15;

	/**
	 * Sends the Enter key binding through the same actionPerformed as a button click, so the
	 * dialog also hides afterwards.
	 */
	private static class EnterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private OptionsDialog mDialog;

		private EnterAction(OptionsDialog labelDialog) {
			mDialog = labelDialog;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			mDialog.actionPerformed(ae);
		}
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * The dialog will be a root frame (no parent)
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 */
	public static void showOk(String title, ThemedImage messageIcon, String message, ThemedImage okIcon) {
		showOk(title, messageIcon, message, okIcon, (ResourceBundle)null);
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * The dialog will be a root frame (no parent)
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param isStackable true if this dialog may go over a pre-existing non-stackable dialog.
	 */
	public static void showOk(String title, ThemedImage messageIcon, String message, ThemedImage okIcon, boolean isStackable) {
		showOk(title, messageIcon, message, okIcon, isStackable, (ResourceBundle)null);
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * The parent frame is taken from the given component, and is de-iconified
	 * and brought to front before the dialog is shown.
	 * @param parentComponent a parent component which will help determine the parent frame
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 */
	public static void showOk(JComponent parentComponent, String title, ThemedImage messageIcon, String message, ThemedImage okIcon) {
		showOk(parentComponent, title, messageIcon, message, okIcon, (ResourceBundle)null);
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * @param parentWindow parent window or null.
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 */
	public static void showOk(Window parentWindow, String title, ThemedImage messageIcon, String message, ThemedImage okIcon) {
		showOk(parentWindow, title, messageIcon, message, okIcon, (ResourceBundle)null);
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * The dialog will be a root frame (no parent)
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param bundle the resource bundle to use, or null.
	 */
	public static void showOk(String title, ThemedImage messageIcon, String message, ThemedImage okIcon, ResourceBundle bundle) {
		// initOk packs the dialog before center is called, so centring sees the final size.
		// dispose runs only after setVisible(true) returns.
		LabelDialog dialog = new LabelDialog();
		dialog.initOk(title, messageIcon, message, okIcon, bundle);
		dialog.center();
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * The dialog will be a root frame (no parent)
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param isStackable true if this dialog may go over a pre-existing non-stackable dialog.
	 * @param bundle the resource bundle to use, or null.
	 */
	public static void showOk(String title, ThemedImage messageIcon, String message, ThemedImage okIcon, boolean isStackable, ResourceBundle bundle) {
		// The stacking flag is given to the constructor; canStackOnThisDialog reads it back from
		// every showing dialog.
		LabelDialog dialog = new LabelDialog(isStackable);
		dialog.initOk(title, messageIcon, message, okIcon, bundle);
		dialog.center();
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * The parent frame is taken from the given component, and is de-iconified
	 * and brought to front before the dialog is shown.
	 * @param parentComponent a parent component which will help determine the parent frame
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param bundle the resource bundle to use, or null.
	 */
	public static void showOk(JComponent parentComponent, String title, ThemedImage messageIcon, String message, ThemedImage okIcon, ResourceBundle bundle) {
		// As a side effect, getParentWindow restores and raises the top-level frame before the
		// dialog is built.
		Window parentWindow = getParentWindow(parentComponent);
		showOk(parentWindow, title, messageIcon, message, okIcon, bundle);
	}

	/**
	 * Display an info dialog with only an 'Ok' button.
	 * @param parentWindow parent window or null.
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param bundle the resource bundle to use, or null.
	 */
	public static void showOk(Window parentWindow, String title, ThemedImage messageIcon, String message, ThemedImage okIcon, ResourceBundle bundle) {
		// A null parentWindow gives a dialog with no owner, and center receives the same null
		// window.
		LabelDialog dialog = new LabelDialog(parentWindow);
		dialog.initOk(title, messageIcon, message, okIcon, bundle);
		dialog.center(parentWindow);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Display an info dialog with a message, and a ok/cancel option between the
	 * two dialog buttons. 
	 * @param parentComponent a parent component which will help determine the parent frame
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param cancelIcon icon for the "Cancel" button
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryOkCancel(JComponent parentComponent, String title, ThemedImage messageIcon,
                                         String message, ThemedImage okIcon, ThemedImage cancelIcon) 
    {
        return queryOkCancel(parentComponent, title, messageIcon, message, okIcon, cancelIcon, (ResourceBundle)null);
    }


    
	/**
	 * Display an info dialog with a message, and a ok/cancel option between the
	 * two dialog buttons. 
	 * @param parentWindow parent window or null.
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param cancelIcon icon for the "Cancel" button
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryOkCancel(Window parentWindow, String title, ThemedImage messageIcon,
			String message, ThemedImage okIcon, ThemedImage cancelIcon) 
	{
		return queryOkCancel(parentWindow, title, messageIcon, message, okIcon, cancelIcon, (ResourceBundle)null);
	}

	/**
	 * Display an info dialog with a message, and a ok/cancel option between the
	 * two dialog buttons. 
	 * The parent frame is taken from the given component, and is de-iconified
	 * and brought to front before the dialog is shown.
	 * @param parentComponent a parent component which will help determine the parent frame
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param cancelIcon icon for the "Cancel" button
	 * @param bundle the resource bundle to use, or null.
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryOkCancel(JComponent parentComponent, String title, ThemedImage messageIcon,
                                         String message, ThemedImage okIcon, ThemedImage cancelIcon, ResourceBundle bundle) 
    {
        Window parentWindow = getParentWindow(parentComponent);
        return queryOkCancel(parentWindow, title, messageIcon, message, okIcon, cancelIcon, bundle);
    }



	/**
	 * Display an info dialog with a message, and a ok/cancel option between the
	 * two dialog buttons. 
	 * @param parentWindow parent window or null.
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param okIcon icon for the "Ok" button
	 * @param cancelIcon icon for the "Cancel" button
	 * @param bundle the resource bundle to use, or null.
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryOkCancel(Window parentWindow, String title, ThemedImage messageIcon,
			String message, ThemedImage okIcon, ThemedImage cancelIcon, ResourceBundle bundle) 
	{
		// The dialog is shown, hidden by actionPerformed, and disposed; only then is its action
		// read from the dialog object.
		LabelDialog dialog = new LabelDialog(parentWindow);

		dialog.initOkCancel(title, messageIcon, message, okIcon, cancelIcon, bundle);
		dialog.center(parentWindow);
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.getAction();
	}

	/**
	 * Display an info dialog with a message, and a yes/no option between the
	 * two dialog buttons. 
	 * @param parentComponent a parent component which will help determine the parent frame
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param yesIcon icon for the "Yes" button
	 * @param noIcon icon for the "No" button
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryYesNo(JComponent parentComponent, String title, ThemedImage messageIcon,
                                      String message, ThemedImage yesIcon, ThemedImage noIcon) 
    {
        return queryYesNo(parentComponent, title, messageIcon, message, yesIcon, noIcon, (ResourceBundle)null);
    }



	/**
	 * Display an info dialog with a message, and a yes/no option between the
	 * two dialog buttons. 
	 * @param parentWindow parent window or null.
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param yesIcon icon for the "Yes" button
	 * @param noIcon icon for the "No" button
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryYesNo(Window parentWindow, String title, ThemedImage messageIcon,
			String message, ThemedImage yesIcon, ThemedImage noIcon) 
	{
		return queryYesNo(parentWindow, title, messageIcon, message, yesIcon, noIcon, (ResourceBundle)null);
	}

	/**
	 * Display an info dialog with a message, and a yes/no option between the
	 * two dialog buttons. 
	 * The parent frame is taken from the given component, and is de-iconified
	 * and brought to front before the dialog is shown.
	 * @param parentComponent a parent component which will help determine the parent frame
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param yesIcon icon for the "Yes" button
	 * @param noIcon icon for the "No" button
	 * @param bundle the resource bundle to use, or null.
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryYesNo(JComponent parentComponent, String title, ThemedImage messageIcon,
                                      String message, ThemedImage yesIcon, ThemedImage noIcon, ResourceBundle bundle)     
    {
        Window parentWindow = getParentWindow(parentComponent);
        return queryYesNo(parentWindow, title, messageIcon, message, yesIcon, noIcon, bundle);
    }


	/**
	 * Display an info dialog with a message, and a yes/no option between the
	 * two dialog buttons. The Enter key selects "Yes".
	 * @param parentWindow parent window or null.
	 * @param title title of the dialog
	 * @param messageIcon the icon shown above the message
	 * @param message a text message in the middle of the dialog
	 * @param yesIcon icon for the "Yes" button
	 * @param noIcon icon for the "No" button
	 * @param bundle the resource bundle to use, or null.
	 * 
	 * @return the action which occurred. See {@link #getAction()}
	 */
	public static String queryYesNo(Window parentWindow, String title, ThemedImage messageIcon,
			String message, ThemedImage yesIcon, ThemedImage noIcon, ResourceBundle bundle) 
	{
		LabelDialog dialog = new LabelDialog(parentWindow);

		dialog.initYesNo(title, messageIcon, message, yesIcon, noIcon, bundle);
		// Enter is bound in addition to the buttons. EnterAction forwards to actionPerformed,
		// which hides the dialog so setVisible can return.
		dialog.setKeyBindings("Yes", "EnterKeyPressed", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new EnterAction(dialog));	

		dialog.center(parentWindow);
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.getAction();
	}

	/**
	 * Checks whether a dialog can be shown on top of all other 
	 * showing LabelDialogs. If a showing LabelDialog is not stackable, returns false
	 * to ask the next dialog not to stack on it.
	 * @return true if it's OK to stack the calling dialog on top of the pre-existing LabelDialogs, 
	 * false otherwise.
	 */
	public static boolean canStackOnThisDialog() {
		// getWindows is the static Window method, so every window of the application is checked,
		// not only LabelDialogs.
		Window[] windows = LabelDialog.getWindows();
		boolean isStackable = true;
		if (windows != null) {
			for (int i = 0; i < windows.length; i++) {
				Window w = windows[i];
				// Hidden or disposed windows do not count. One showing non-stackable LabelDialog
				// is enough to return false; with none showing, the result is true.
				if (w.isShowing()) {
					if (w instanceof LabelDialog) {
						if (!((LabelDialog)w).isStackable()) {
							isStackable = false;
							break;
						}
					}
				}
			}
		}
		return isStackable;
	}

	/**
	 * Field initializers run after super(parent) returns, so this adapter exists when the
	 * constructor registers it.
	 */
	private WindowAdapter mWindowAdapter = new WindowAdapter() {
		/**
		 * Invoked when a window is activated.
		 */
		public void windowActivated(WindowEvent e) {
			// On every activation, focus returns to the named button. Only initYesNo sets the name
			// here ("Yes"); other dialogs pass null unless a subclass sets it.
			setButtonFocus(mFocusedButtonText);
		}
	};

	protected String mFocusedButtonText;
	private boolean mIsStackable;
	private JPanel mCenterPane;

	/**
	 * Creates a stackable LabelDialog having no parent.
	 */
	public LabelDialog() {
		this(null, true);
	}

	/**
	 * Creates a stackable LabelDialog.
	 * @param parent parent window or null.
	 */
	public LabelDialog(Window parent) {
		this(parent, true);
	}

	/**
	 * Creates a message dialog having no parent.
	 * @param isStackable true if this dialog should go over a possible pre-existing non-modal dialog, false if it should go below.
	 */
	public LabelDialog(boolean isStackable) {
		this(null, isStackable);
	}

	/**
	 * Creates a LabelDialog.
	 * @param parent parent window or null.
	 * @param isStackable true if this dialog should go over a possible pre-existing non-modal dialog, false if it should go below.
	 */
	public LabelDialog(Window parent, boolean isStackable) {
		super(parent);
		// The user cannot change the size that pack() sets in the init methods.
		this.setResizable(false);
		this.addWindowListener(mWindowAdapter);
		mIsStackable = isStackable;
	}


	/**
	 * Indicates if the present dialog is stackable in respect to already present 
	 * stackable dialogs.
	 * @return true if this dialog is stackable, false otherwise.
	 */
	public boolean isStackable() {
		return mIsStackable;
	}

	/**
	 * Call this before showing the dialog. init comes first, then the message panel is added, and
	 * pack comes last so the size includes the panel.
	 */
	public void initOk(String title, ThemedImage icon, String msg, ThemedImage okIcon, ResourceBundle bundle) {
		ButtonInfo[] buttons = { OptionsDialog.ButtonInfo.createButton("Ok", "ok", okIcon)};
		init(true, title, buttons, bundle);
		configureMessageDialog(icon, msg);
		pack();
	}

	/**
	 * Places the icon above the message, both centred, 10 pixels apart, inside a BORDER_SIZE
	 * border. A null icon gives a label without an icon.
	 */
	private void configureMessageDialog(ThemedImage icon, String msg) {
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
		
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon(ImageLibrary.getSafeThemedIcon(icon));
		iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			
		JLabel messageLabel = new JLabel(msg);
		messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			
		messagePanel.setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

		messagePanel.add(iconLabel);
		messagePanel.add(Box.createVerticalStrut(10));
		messagePanel.add(messageLabel);
		
		// mCenterPane only exists after this runs, so setCenterContent works only after one of the
		// init methods.
		mCenterPane = new JPanel();
		mCenterPane.setLayout(new BorderLayout());
		getContentPane().add(mCenterPane, BorderLayout.CENTER);
		setCenterContent(messagePanel);
	}

	/**
	 * Set custom JPanel as the main content of this LabelDialog, in place of the icon/text
	 * This is an extremely limited form of customization. To ensure proper sizing and layout
	 * the JPanel must maintain layout rules in a way that is friendly for setting content in a
	 * BorderLayout.CENTER region.
	 */
	protected void setCenterContent(JPanel messagePanel) {
		// revalidate lays out within the current dialog size; it does not resize the dialog, which
		// needs pack().
		mCenterPane.removeAll();
		mCenterPane.add(messagePanel, BorderLayout.CENTER);
		mCenterPane.revalidate();
	}

	
	/**
	 * This overload has no bundle: buttons use the plain ButtonInfo constructor and init is called
	 * without a bundle.
	 */
	public void initOkCancel(String title, ThemedImage icon, String msg, ThemedImage okIcon, ThemedImage cancelIcon) {
		ButtonInfo[] buttons = {
				new OptionsDialog.ButtonInfo("Ok", okIcon),
				new OptionsDialog.ButtonInfo("Cancel", cancelIcon)};
		init(true, title, buttons);
		configureMessageDialog(icon, msg);
		pack();
	}
	
	public void initOkCancel(String title, ThemedImage icon, String msg, ThemedImage okIcon, ThemedImage cancelIcon, ResourceBundle bundle) {
		ButtonInfo[] buttons = {
				OptionsDialog.ButtonInfo.createButton("Ok", "ok", okIcon),
				OptionsDialog.ButtonInfo.createButton("Cancel", "cancel", cancelIcon)};
		init(true, title, buttons, bundle);
		configureMessageDialog(icon, msg);
		pack();
	}

	public void initYesNo(String title, ThemedImage icon, String msg, ThemedImage yesIcon, ThemedImage noIcon, ResourceBundle bundle) {
		ButtonInfo[] buttons = { OptionsDialog.ButtonInfo.createButton("Yes", "yes", yesIcon), 
				OptionsDialog.ButtonInfo.createButton("No", "no", noIcon)};
		init(true, title, buttons, bundle);
		configureMessageDialog(icon, msg);
		// Set after init, so the activation listener moves focus to "Yes" when the dialog opens.
		mFocusedButtonText = "Yes";
		pack();
	}

	/**
	 * Lets OptionsDialog handle the event first, then hides the dialog so the static show and
	 * query methods can go on to dispose it.
	 */
	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
		setVisible(false);
	}

	/**
	 * Returns null when no component is given; otherwise the top-level ancestor window is
	 * returned, and restored and raised if it is a JFrame.
	 */
	private static Window getParentWindow(JComponent parentComponent) {
		Component top = (parentComponent != null) ? parentComponent.getTopLevelAncestor() : null;
		JFrame frame = (top instanceof JFrame) ? (JFrame)top : null;
		if (frame != null) {
			// Clearing only the ICONIFIED bit keeps the other state, e.g. ICONIFIED|MAXIMIZED_BOTH
			// (1|6 = 7) becomes 6, so the frame comes back still maximised.
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
			frame.toFront();
		}
		return (top instanceof Window) ? (Window)top : null;
	}
}

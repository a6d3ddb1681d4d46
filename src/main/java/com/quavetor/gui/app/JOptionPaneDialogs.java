package com.quavetor.gui.app;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * IDialogs implementation built on JOptionPane; it uses no icons of its own and reads the bundle
 * only for the title.
 */
public class JOptionPaneDialogs implements IDialogs, ILocalisable
{
    private ResourceBundle mBundle = null;
    /**
     * Set only while the dialog from showBlockingError is open.
     */
    private boolean mIsDialogShowing = false;

    public JOptionPaneDialogs()
    {
    }

    /**
     * Return the string from the language resource bundle matching the 'application.name' key
     *
     * @return the application's name from the resource bundle, or an empty string if not found
     */
    public String getApplicationTitle()
    {
        // The bundle is read on every call, so a later localise changes titles from then on.
        return ResourceBundleUtils.getString(mBundle,"application.name", "");
    }

    /**
     * Called to set language resources used by the Dialog
     *
     * @param resBundle the {@link ResourceBundle} containing the language resources required to localise the Dialog
     */
    public void localise(ResourceBundle resBundle)
    {
        // Only getApplicationTitle reads this bundle; message and button text come from
        // JOptionPane.
        mBundle = resBundle;
    }


    ///*********  Methods implementing dialogs/**********///

    /**
     * Method shows an error message in system modal dialog
     *
     * @param title string to be displayed as dialog title
     * @param msg main text displayed in the dialogs content area
     */
    public void showError(String title, String msg)
    {
        // A null parent makes JOptionPane use its shared default frame, centring the dialog on
        // screen.
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
    }


    /**
     * This method displays a blocking modal dialog containing an error message and an OK button.
     * This is intended as a 'last resort' failsafe so users can still see error dialogs in cases
     * where the main system modal dialog can't be focused.
     *
     * @param title string to be displayed as dialog title
     * @param msg main text displayed in the dialogs content area
     */
    @Override
    public void showBlockingError(String title, String msg)
    {
        // showMessageDialog blocks until dismissed, so the flag stays true meanwhile and a nested
        // call, such as one from an event handled during the modal loop, is dropped instead of
        // opening a second dialog.
        if (!mIsDialogShowing)
        {
            mIsDialogShowing = true;
            JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
            mIsDialogShowing = false;
        }
    }


    /**
     * This method shows an information message dialog with a given parent (JComponent), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showInformation(JComponent parent, String title, String msg)
    {
        // getWindowAncestor returns null for a component not inside a window, in which case the
        // dialog falls back to the default frame; the parent itself must not be null.
        Window window = SwingUtilities.getWindowAncestor(parent);
        JOptionPane.showMessageDialog(window, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * This method shows an information message dialog with a given parent (JFrame/Window), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showInformation(Window parent, String title, String msg)
    {
        // Window overloads pass the parent straight through; a null window uses the default frame.
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * This method shows a warning message dialog with a given parent (JComponent), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showWarning(JComponent parent, String title, String msg)
    {
        Window window = SwingUtilities.getWindowAncestor(parent);
        JOptionPane.showMessageDialog(window, msg, title, JOptionPane.WARNING_MESSAGE);
    }


    /**
     * This method shows a warning message dialog with a given parent (JFrame/Window), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showWarning(Window parent, String title, String msg)
    {
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
    }


    /**
     * This method shows an error message dialog with a given parent (JComponent), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showError(JComponent parent, String title, String msg)
    {
        Window window = SwingUtilities.getWindowAncestor(parent);
        JOptionPane.showMessageDialog(window, msg, title, JOptionPane.ERROR_MESSAGE);
    }


    /**
     * This method shows an error message dialog with a given parent (JFrame/Window), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showError(Window parent, String title, String msg)
    {
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
    }


    /**
     * This method shows a message dialog with a given parent (JComponent), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showMessage(JComponent parent, String title, String msg)
    {
        Window window = SwingUtilities.getWindowAncestor(parent);
        // PLAIN_MESSAGE shows no icon, unlike the other message types.
        JOptionPane.showMessageDialog(window, msg, title, JOptionPane.PLAIN_MESSAGE);
    }


    /**
     * This method shows a message dialog with a given parent (JFrame/Window), title and message
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     */
    public void showMessage(Window parent, String title, String msg)
    {
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.PLAIN_MESSAGE);
    }


    /**
     * This method shows a message dialog with a given parent (JComponent), 'yes' / 'no' labels, title and message.
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     * @return true if user clicked the 'yes' button
     */
    public boolean queryYesNo(JComponent parent, String title, String msg)
    {
        Window window = SwingUtilities.getWindowAncestor(parent);
        int result = JOptionPane.showConfirmDialog(window, msg, title, JOptionPane.YES_NO_OPTION);
        // Closing the dialog without choosing gives CLOSED_OPTION (-1), which counts as no.
        return (result == JOptionPane.YES_OPTION);
    }


    /**
     * This method shows a message dialog with a given parent (JFrame/Window), 'yes' / 'no' labels, title and message.
     *
     * @param frame the parent window for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     * @return true if user clicked the 'yes' button
     */
    public boolean queryYesNo(Window frame, String title, String msg)
    {
        int result = JOptionPane.showConfirmDialog(frame, msg, title, JOptionPane.YES_NO_OPTION);
        // Closing the dialog also yields false.
        return (result == JOptionPane.YES_OPTION);
    }


    /**
     * This method shows a message dialog with a given parent (JComponent), 'ok' /  'cancel' labels, title and message.
     *
     * @param parent the parent component for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     * @return true if user clicked the 'ok' button
     */
    public boolean queryOkCancel(JComponent parent, String title, String msg)
    {
        Window window = SwingUtilities.getWindowAncestor(parent);
        int result = JOptionPane.showConfirmDialog(window, msg, title, JOptionPane.OK_CANCEL_OPTION);
        // OK_OPTION and YES_OPTION are both 0, so this tests for OK; closing the dialog gives
        // CLOSED_OPTION (-1) and so false.
        return (result == JOptionPane.YES_OPTION);
    }


    /**
     * This method shows a message dialog with a given parent (JFrame/Window), 'ok' /  'cancel' labels, title and message.
     *
     * @param frame the parent window for the dialog
     * @param title the title string for the dialog
     * @param msg the message to be displayed in the dialog
     * @return true if user clicked the 'ok' button
     */
    public boolean queryOkCancel(Window frame, String title, String msg)
    {
        int result = JOptionPane.showConfirmDialog(frame, msg, title, JOptionPane.OK_CANCEL_OPTION);
        // Same comparison as above: OK_OPTION equals YES_OPTION (0).
        return (result == JOptionPane.YES_OPTION);
    }
}

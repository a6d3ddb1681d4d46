package com.quavetor.gui.app;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * IDialogs implementation that shows dialogs through LabelDialog, with optional themed icons
 * looked up by dialog type and by button action.
 */
public class Dialogs implements IDialogs, ILocalisable
{
    private Map<String, ThemedImage> mDialogIcons = null;
    /**
     * Null until localise is called; handed unchanged to LabelDialog on every call.
     */
    private ResourceBundle mBundle = null;

    /**
     * Creates dialogs with no type icons; getDialogTypeIcon then always returns null.
     */
    public Dialogs()
    {

    }

    /**
     * Constructor for creating a dialogs object, passing in dialogTypeIcons
     *
     * @param infoIcon icon to be used on dialogs of type information
     * @param warnIcon icon to be used on dialogs of type warning
     * @param errorIcon icon to be used on dialogs of type error
     * @param queryIcon icon to be used on dialogs of type query
     */
    public Dialogs(ThemedImage infoIcon, ThemedImage warnIcon, ThemedImage errorIcon, ThemedImage queryIcon)
    {
        // These keys must match the type names the show and query methods pass to
        // getDialogTypeIcon; a null icon argument is stored and yields the same null as a missing
        // one.
        mDialogIcons = new HashMap<>();
        mDialogIcons.put("Information", infoIcon);
        mDialogIcons.put("Warning", warnIcon);
        mDialogIcons.put("Error", errorIcon);
        // Subclasses can reach these only through getDialogTypeIcon, since the map is private.
        mDialogIcons.put("Query", queryIcon);
    }


    /**
     * Return the string from the language resource bundle matching the 'application.name' key
     *
     * @return the application's name from the resource bundle
     */
    public String getApplicationTitle()
    {
        // Reads from whatever bundle localise last set; before localise is called, mBundle is
        // null.
        return ResourceBundleUtils.getString(mBundle,"application.name");
    }

    /**
     * Returns the icon matching to the type
     *
     * @param dialogType the type the icon is needed for, e.g. Information or Warning
     * @return the ThemedImage dialog icon of that type, or null if none
     */
    public ThemedImage getDialogTypeIcon(String dialogType)
    {
        // Only the no-argument constructor leaves the map null.
        if (mDialogIcons == null)
        {
            return null;
        }

        return mDialogIcons.get(dialogType);
    }

    /**
     * Method called to return the buttons icons
     *
     * @param dialogActionOk type of button icon is needed for, e.g. Ok or Cancel
     * @return the ThemedImage dialog button icon of that type
     */
    public ThemedImage getDialogActionIcon(String dialogActionOk)
    {
        // subclasses extending Dialogs can implement return of icons themselves
        return null;
    }

    /**
     * Called to set language resources used by the Dialog
     *
     * @param resBundle the {@link ResourceBundle} containing the language resources required to localise the Dialog
     */
    public void localise(ResourceBundle resBundle)
    {
        // Replaces the bundle used for the title and passed to every dialog shown afterwards.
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
        // No parent is given, so placement is left to LabelDialog.
        LabelDialog.showOk(title, getDialogTypeIcon("Error"), msg, getDialogActionIcon("Ok"), mBundle);
    }


    /**
     * This method displays a modeless dialog containing an error message and an OK button. The dialog will stack up
     * on top of any existing modeless dialogs. This is intended as a 'last resort' failsafe so users can still see
     * error dialogs in cases where the main system modal dialog can't be focused.
     *
     * @param title string to be displayed as dialog title
     * @param msg main text displayed in the dialogs content area
     */
    @Override
    public void showBlockingError(String title, String msg)
    {
        // When another dialog cannot be stacked on, nothing is shown and the message is dropped
        // without notice.
        if (LabelDialog.canStackOnThisDialog())
        {
            LabelDialog.showOk(title, getDialogTypeIcon("Error"), msg, getDialogActionIcon("Ok"), false, mBundle);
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
        // The JComponent and Window overloads differ only in the parent type handed to
        // LabelDialog.
        LabelDialog.showOk(parent, title, getDialogTypeIcon("Information"), msg, getDialogActionIcon("Ok"), mBundle);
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
        LabelDialog.showOk(parent, title, getDialogTypeIcon("Information"), msg, getDialogActionIcon("Ok"), mBundle);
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
        LabelDialog.showOk(parent, title, getDialogTypeIcon("Warning"), msg, getDialogActionIcon("Ok"), mBundle);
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
        LabelDialog.showOk(parent, title, getDialogTypeIcon("Warning"), msg, getDialogActionIcon("Ok"), mBundle);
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
        LabelDialog.showOk(parent, title, getDialogTypeIcon("Error"), msg, getDialogActionIcon("Ok"), mBundle);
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
        LabelDialog.showOk(parent, title, getDialogTypeIcon("Error"), msg, getDialogActionIcon("Ok"), mBundle);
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
        // No type icon is passed, so plain messages carry no severity image.
        LabelDialog.showOk(parent, title, null, msg, getDialogActionIcon("Ok"), mBundle);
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
        LabelDialog.showOk(parent, title, null, msg, getDialogActionIcon("Ok"), mBundle);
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
        // Only an exact "Yes" result counts as agreement; any other value, including null, gives
        // false.
        return "Yes".equals(LabelDialog.queryYesNo(parent, title, getDialogTypeIcon("Query"), msg, getDialogActionIcon("Yes"), getDialogActionIcon("No"), mBundle));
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
        // Same rule as the JComponent form: only "Yes" returns true.
        return "Yes".equals(LabelDialog.queryYesNo(frame, title, getDialogTypeIcon("Query"), msg, getDialogActionIcon("Yes"), getDialogActionIcon("No"), mBundle));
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
        // Only an exact "Ok" result counts as confirmation; any other value, including null, gives
        // false.
        return "Ok".equals(LabelDialog.queryOkCancel(parent, title, getDialogTypeIcon("Query"), msg, getDialogActionIcon("Ok"), getDialogActionIcon("Cancel"), mBundle));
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
        // Same rule as the JComponent form: only "Ok" returns true.
        return "Ok".equals(LabelDialog.queryOkCancel(frame, title, getDialogTypeIcon("Query"), msg, getDialogActionIcon("Ok"), getDialogActionIcon("Cancel"), mBundle));
    }

}

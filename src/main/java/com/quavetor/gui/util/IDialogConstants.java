/*
 * Constant strings naming the kinds of dialog and the action a dialog can offer.
 */
package com.quavetor.gui.util;

public interface IDialogConstants {

    /**
     * Four dialog types.
     */
    public static final String DIALOG_TYPE_INFORMATION="Information";
    public static final String DIALOG_TYPE_WARNING="Warning";
    public static final String DIALOG_TYPE_ERROR="Error";
    public static final String DIALOG_TYPE_QUERY="Query";

    /**
     * Five action names, kept apart from the type names above.
     */
    public static final String DIALOG_ACTION_OK="Ok";
    public static final String DIALOG_ACTION_CANCEL="Cancel";
    public static final String DIALOG_ACTION_YES="Yes";
    public static final String DIALOG_ACTION_NO="No";
    public static final String DIALOG_ACTION_SAVE="Save";

}

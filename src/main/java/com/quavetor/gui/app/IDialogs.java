/*
 * Contract for information, warning, error and plain messages and for yes/no and ok/cancel
 * questions. Each of these takes either a Swing component or a window as its parent. Every
 * two-argument form is a default method that takes its title from getApplicationTitle(). An
 * implementation therefore supplies only the three-argument forms, the parentless error methods
 * and the title lookup. The title lookup is the only thing the defaults share, so changing it
 * changes the title of every dialog shown without an explicit one.
 */
package com.quavetor.gui.app;

import com.quavetor.gui.i18n.ILocalisable;

import java.awt.Window;

import javax.swing.JComponent;

public interface IDialogs extends ILocalisable
{
    /**
     * Supplies the title for every default overload below.
     */
    String getApplicationTitle();

    /**
     * Each group offers JComponent and Window parents, so callers can pass whichever they hold
     * without converting.
     */
    default void showInformation(JComponent parent, String message) { showInformation(parent, getApplicationTitle(), message); }
    default void showInformation(Window parent, String message)   { showInformation(parent, getApplicationTitle(), message); }
    void showInformation(JComponent parent, String title, String msg);
    void showInformation(Window parent, String title, String msg);

    default void showWarning(JComponent parent, String message) { showWarning(parent, getApplicationTitle(), message); }
    default void showWarning(Window parent, String message)   { showWarning(parent, getApplicationTitle(), message); }
    void showWarning(JComponent parent, String title, String msg);
    void showWarning(Window parent, String title, String msg);

    default void showError(JComponent parent, String message) { showError(parent, getApplicationTitle(), message); }
    default void showError(Window parent, String message)   { showError(parent, getApplicationTitle(), message); }
    void showError(JComponent parent, String title, String msg);
    void showError(Window parent, String title, String msg);

    default void showMessage(JComponent parent, String message) { showMessage(parent, getApplicationTitle(), message); }
    default void showMessage(Window parent, String message)   { showMessage(parent, getApplicationTitle(), message); }
    void showMessage(JComponent parent, String title, String msg);
    void showMessage(Window parent, String title, String msg);

    default boolean queryYesNo(JComponent parent, String message) { return queryYesNo(parent, getApplicationTitle(), message); }
    default boolean queryYesNo(Window parent, String message)   { return queryYesNo(parent, getApplicationTitle(), message); }
    boolean queryYesNo(JComponent parent, String title, String msg);
    boolean queryYesNo(Window parent, String title, String msg);

    default boolean queryOkCancel(JComponent parent, String message) { return queryOkCancel(parent, getApplicationTitle(), message); }
    default boolean queryOkCancel(Window parent, String message)   { return queryOkCancel(parent, getApplicationTitle(), message); }
    boolean queryOkCancel(JComponent parent, String title, String msg);
    boolean queryOkCancel(Window parent, String title, String msg);

    /**
     * Forms with no parent argument; the message-only versions again take their title from
     * getApplicationTitle().
     */
    default void showError(String msg) { showError(getApplicationTitle(), msg); }
    void showError(String title, String msg);

    default void showBlockingError(String msg) { showBlockingError(getApplicationTitle(), msg); }
    void showBlockingError(String title, String msg);
}

/*
 * A JButton, built from an Action or an Icon, that tags itself with a client property requesting
 * help-button styling.
 */
package com.quavetor.gui.util;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolbarHelpButton extends JButton
{
    private static final long serialVersionUID = 1L;

    public ToolbarHelpButton(Action a)
    {
        super(a);

        // Only a look-and-feel that reads this client property changes the button's drawing; other
        // look-and-feels ignore it.
        putClientProperty("JButton.buttonType", "help");
    }

    public ToolbarHelpButton(Icon icon)
    {
        super(icon);
        
        putClientProperty("JButton.buttonType", "help");
    }
}

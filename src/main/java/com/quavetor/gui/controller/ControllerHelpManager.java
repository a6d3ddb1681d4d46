/*
 * Opens the application's online help when the help key or F1 is pressed anywhere inside a
 * registered component, dialog or frame. Dialogs and frames are registered through their root
 * pane.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class ControllerHelpManager implements ActionListener
{
    private Map mComponents = new HashMap();
    private ControllerApplication mApplication;

    public ControllerHelpManager(ControllerApplication app)
    {
        mApplication = app;
    }

    public void addComponent(JComponent comp, String inputAction)
    {
        mComponents.put(comp, inputAction);

        KeyStroke f1 = KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire while focus is on comp or any
        // component inside it, so registering a root pane covers the whole window.
        comp.registerKeyboardAction(this, f1, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        KeyStroke f1fn = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        comp.registerKeyboardAction(this, f1fn, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public void addDialog(JDialog dlg, String inputAction)
    {
        addComponent(dlg.getRootPane(), inputAction);
    }

    public void addFrame(JFrame frm, String inputAction)
    {
        addComponent(frm.getRootPane(), inputAction);
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The same help is opened, with a null argument, whichever component received the key.
        mApplication.showOnlineHelp(null);
    }
}

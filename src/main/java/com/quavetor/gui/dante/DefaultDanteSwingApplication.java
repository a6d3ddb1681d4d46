/*
 * Offers a clear-configuration dialog to the Dante Swing application. showClearConfigDialog builds
 * a new dialog on every call, shows it and returns its action, while getClearConfigActionCommands
 * reads the commands from that same dialog, so it must be called after showClearConfigDialog.
 */
package com.quavetor.gui.dante;

import com.quavetor.gui.app.DefaultSwingApplication;
import com.quavetor.gui.conmon.ClearConfigDialog;
import com.quavetor.gui.util.IDialogConstants;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DefaultDanteSwingApplication extends DefaultSwingApplication implements IDanteSwingApplication, IDialogConstants {

    /**
     * Holds the most recently created dialog; it is replaced on each showClearConfigDialog call
     * and stays null until the first one.
     */
    private ClearConfigDialog mClearConfigDialog;

    //~ Constructors ===========================================================
    public DefaultDanteSwingApplication(DefaultSwingApplication.SwingConfig cfg) {
        super(cfg);
    }

    @Override
    public String showClearConfigDialog(JComponent cmn, boolean visibleLED, boolean visibleGain, boolean visibleMute) {
        // The parent is the component's top-level frame, or null when no component is given or its
        // top-level ancestor is not a frame.
        final Container frame = ((cmn != null) ? cmn.getTopLevelAncestor() : null);
        mClearConfigDialog = new ClearConfigDialog((frame instanceof JFrame) ? (JFrame) frame : null, visibleLED, visibleGain, visibleMute,
                null,
                null);

        mClearConfigDialog.setVisible(true);
        return mClearConfigDialog.getAction();
    }

    @Override
    public int getClearConfigActionCommands() {
        // Reflects only the last dialog shown; with no earlier showClearConfigDialog call the
        // field is still null.
        return mClearConfigDialog.getActionCommands();
    }
}

package com.quavetor.gui.app;

import javax.swing.Action;

/**
 * A toggle action is an action that can be toggled on and off.
 */
public interface ToggleAction extends Action {
    /**
     * Turns the action on (true) or off (false).
     */
    public void setSelected(boolean b);
}

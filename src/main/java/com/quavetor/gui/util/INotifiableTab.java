package com.quavetor.gui.util;

import java.awt.Component;

/**
 * Implemented by tab contents that need to react when their tab is selected.
 */
public interface INotifiableTab {
    /**
     * Implement this method to be notified when the user selects its component's tab.
     *
     * @param comp The component whose tab was selected.
     */
    public void onTabbedPaneStateChanged(Component comp);
}

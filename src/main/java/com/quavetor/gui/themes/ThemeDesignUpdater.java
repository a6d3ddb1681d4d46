/*
 * Callback that ThemeObserver runs on each attached subscriber during a notification.
 */
package com.quavetor.gui.themes;

public interface ThemeDesignUpdater {
	abstract public void updateThemeDesign();
}

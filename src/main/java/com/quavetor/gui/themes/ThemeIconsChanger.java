/*
 * Callback for objects that take a new set of icons from an ImageLibrary.
 */
package com.quavetor.gui.themes;

import com.quavetor.gui.util.ImageLibrary;

public interface ThemeIconsChanger {
	abstract public void setIcons(ImageLibrary imageLibrary);
}

/*
 * Contract for objects that refresh their text from a resource bundle.
 */
package com.quavetor.gui.i18n;

import java.util.ResourceBundle;

public interface ILocalisable
{
	public void localise(ResourceBundle bundle);
}

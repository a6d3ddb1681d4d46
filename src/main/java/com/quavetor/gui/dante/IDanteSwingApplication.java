/*
 * Adds to the Swing application contract a configuration-clearing dialog and a query for its
 * action commands.
 */
package com.quavetor.gui.dante;

import com.quavetor.gui.app.ISwingApplication;

import javax.swing.JComponent;

public interface IDanteSwingApplication extends ISwingApplication
{
	public String showClearConfigDialog(JComponent parent,
			                            boolean deviceSelected,
										boolean deviceAlive,
										boolean deviceEditable);
	
	public int getClearConfigActionCommands();
}

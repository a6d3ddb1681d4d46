/*
 * Grid line painting hook whose setters keep nothing and whose paint call only sets a color.
 */
package com.quavetor.gui.grid;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class GridViewLinesHandler
{
	public void setGridViewModel(GridViewModel model)
	{
	}

	public void setGridViewProperties(GridViewLayout properties)
	{
	}

	public void paint(JComponent view, Graphics2D d)
	{
		// The color stays set on the caller's Graphics2D after return.
		d.setColor(Color.DARK_GRAY);
	}
}

/*
 * Draws a 16-pixel plus or minus sign in the tree foreground colour: the horizontal stroke is
 * always drawn, and the vertical one only for '+'.
 */
package com.quavetor.gui.controller.filters;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.UIManager;

class NodeIcon implements Icon
{
	private static final int SIZE = 16;
	private char type;

	public NodeIcon(char type)
	{
		this.type = type;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(UIManager.getColor("Tree.foreground"));
		g2.setStroke(new BasicStroke(2));
		// horizontal
		g2.drawLine(x+2, y+SIZE/2, x+SIZE-2, y+SIZE/2);
		// Any other type draws the minus only; with SIZE 16 the stroke runs from x+2 to x+14 at
		// y+8.
		if (type == '+')
		{
			// vertical
			g2.drawLine(x+SIZE/2, y+2, x+SIZE/2, y+SIZE-2);
		}
	}

	@Override
	public int getIconWidth()
	{
		return SIZE;
	}

	@Override
	public int getIconHeight()
	{
		return SIZE;
	}
	
}

/*
 * JTable that writes each size, location and bounds query or update to standard error and then
 * returns or applies the superclass value unchanged. Unlike the label variant it adds no text, so
 * a line names only the method and its value. Getters log the result they are about to return and
 * setters log their argument before delegating, which shows the order in which layout managers and
 * the table exchange sizes.
 */
package com.quavetor.gui.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SwingDebugTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The model goes straight to JTable, which builds its columns from it.
	 */
	public SwingDebugTable(TableModel model)
	{
		super(model);
	}

	@Override
	public Dimension getPreferredSize()
	{
		// A scroll pane viewport asks for this during layout, so each revalidation adds a line.
		Dimension d = super.getPreferredSize();
		System.err.println("getPreferredSize() == " + d);
		return d;
	}

	@Override
	public Dimension getMaximumSize()
	{
		Dimension d = super.getMaximumSize();
		System.err.println("getMaximumSize() == " + d);
		return d;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		System.err.println("getMinimumSize() == " + d);
		return d;
	}

	@Override
	public Rectangle getBounds(Rectangle rv)
	{
		// The rv argument is filled by the superclass when it is not null.
		Rectangle b = super.getBounds(rv);
		System.err.println("getBounds() == " + b);
		return b;
	}

	@Override
	public Dimension getSize(Dimension rv)
	{
		Dimension d = super.getSize(rv);
		System.err.println("getSize() == " + d);
		return d;
	}

	@Override
	public Point getLocation(Point rv)
	{
		Point p = super.getLocation(rv);
		System.err.println("getLocation() == " + p);
		return p;
	}

	@Override
	public int getX()
	{
		// Painting and hit-testing call these position and dimension getters often, so expect
		// heavy output here.
		int x = super.getX();
		System.err.println("getX() == " + x);
		return x;
	}

	@Override
	public int getY()
	{
		int y = super.getY();
		System.err.println("getY() == " + y);
		return y;
	}

	@Override
	public int getWidth()
	{
		int w = super.getWidth();
		System.err.println("getWidth() == " + w);
		return w;
	}

	@Override
	public int getHeight()
	{
		int h = super.getHeight();
		System.err.println("getHeight() == " + h);
		return h;
	}

	@Override
	public void setPreferredSize(Dimension preferredSize)
	{
		// Logged before the superclass stores the value, so the request shows even when a later
		// step fails.
		System.err.println("setPreferredSize(" + preferredSize + ")");
		super.setPreferredSize(preferredSize);
	}

	@Override
	public void setMaximumSize(Dimension maximumSize)
	{
		System.err.println("setMaximumSize(" + maximumSize + ")");
		super.setMaximumSize(maximumSize);
	}

	@Override
	public void setMinimumSize(Dimension minimumSize)
	{
		System.err.println("setMinimumSize(" + minimumSize + ")");
		super.setMinimumSize(minimumSize);
	}

	@Override
	public void setSize(int width, int height)
	{
		System.err.println("setSize(" + width + "," + height + ")");
		// The standard AWT implementation passes this on to setBounds, which logs a second line.
		super.setSize(width, height);
	}

	@Override
	public void setSize(Dimension d)
	{
		System.err.println("setSize(" + d + ")");
		// Leads on to setSize(int, int) and then setBounds, so one call prints several lines.
		super.setSize(d);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		System.err.println("setBounds(" + x + "," + y + "," + width + "," + height + ")");
		// Logs the full requested rectangle before the table is moved and resized.
		super.setBounds(x, y, width, height);
	}

	@Override
	public void setBounds(Rectangle r)
	{
		System.err.println("setSize(" + r + ")");
		super.setBounds(r);
	}
}

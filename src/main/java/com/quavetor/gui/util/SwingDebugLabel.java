/*
 * JLabel that writes each size, location and bounds query or update to standard error, followed by
 * a slash and the label's current text, then returns or applies the superclass value unchanged.
 * Getters log after computing their result and setters log before delegating, so a failing setter
 * still shows the value it was given. The text tells apart several such labels in one layout.
 */
package com.quavetor.gui.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;

public class SwingDebugLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	@Override
	public Dimension getPreferredSize()
	{
		// Logs every call, including the calls Swing makes on its own during layout and painting,
		// so the output can be large.
		Dimension d = super.getPreferredSize();
		System.err.println("getPreferredSize() == " + d + "/" + getText());
		return d;
	}

	@Override
	public Dimension getMaximumSize()
	{
		Dimension d = super.getMaximumSize();
		System.err.println("getMaximumSize() == " + d + "/" + getText());
		return d;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		System.err.println("getMinimumSize() == " + d + "/" + getText());
		return d;
	}

	/**
	 * Only the variant that reuses an rv argument is overridden; the superclass fills rv when it
	 * is not null.
	 */
	@Override
	public Rectangle getBounds(Rectangle rv)
	{
		Rectangle b = super.getBounds(rv);
		System.err.println("getBounds() == " + b + "/" + getText());
		return b;
	}

	@Override
	public Dimension getSize(Dimension rv)
	{
		Dimension d = super.getSize(rv);
		System.err.println("getSize() == " + d + "/" + getText());
		return d;
	}

	@Override
	public Point getLocation(Point rv)
	{
		Point p = super.getLocation(rv);
		System.err.println("getLocation() == " + p + "/" + getText());
		return p;
	}

	/**
	 * The coordinate and dimension getters are called often while painting, so they add most of
	 * the output.
	 */
	@Override
	public int getX()
	{
		int x = super.getX();
		System.err.println("getX() == " + x + "/" + getText());
		return x;
	}

	@Override
	public int getY()
	{
		int y = super.getY();
		System.err.println("getY() == " + y + "/" + getText());
		return y;
	}

	@Override
	public int getWidth()
	{
		int w = super.getWidth();
		System.err.println("getWidth() == " + w + "/" + getText());
		return w;
	}

	@Override
	public int getHeight()
	{
		int h = super.getHeight();
		System.err.println("getHeight() == " + h + "/" + getText());
		return h;
	}

	@Override
	public void setPreferredSize(Dimension preferredSize)
	{
		// The requested value is logged before the superclass stores it.
		System.err.println("setPreferredSize(" + preferredSize + ")/" + getText());
		super.setPreferredSize(preferredSize);
	}

	@Override
	public void setMaximumSize(Dimension maximumSize)
	{
		System.err.println("setMaximumSize(" + maximumSize + ")/" + getText());
		super.setMaximumSize(maximumSize);
	}

	@Override
	public void setMinimumSize(Dimension minimumSize)
	{
		System.err.println("setMinimumSize(" + minimumSize + ")/" + getText());
		super.setMinimumSize(minimumSize);
	}

	@Override
	public void setSize(int width, int height)
	{
		// In the standard AWT implementation this goes on to setBounds, so one resize prints a
		// setSize line followed by a setBounds line.
		System.err.println("setSize(" + width + "," + height + ")/" + getText());
		super.setSize(width, height);
	}

	@Override
	public void setSize(Dimension d)
	{
		// The standard implementation forwards to setSize(int, int), so this one call prints
		// several lines.
		System.err.println("setSize(" + d + ")/" + getText());
		super.setSize(d);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		// Logs all four requested values before moving and resizing the label.
		System.err.println("setBounds(" + x + "," + y + "," + width + "," + height + ")/" + getText());
		super.setBounds(x, y, width, height);
	}

	@Override
	public void setBounds(Rectangle r)
	{
		System.err.println("setSize(" + r + ")/" + getText());
		super.setBounds(r);
	}
}

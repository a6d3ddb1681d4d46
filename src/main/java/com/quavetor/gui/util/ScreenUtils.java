/*
 * Static helpers for placing windows on a screen and for reading a screen's scaling.
 * centerOnScreen picks a screen, from the parent if there is one and otherwise the default device,
 * then centers the window in that screen's bounds and hands the result to adjustIfOffscreen, which
 * clamps the location back inside those bounds.
 */
package com.quavetor.gui.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

public class ScreenUtils
{
	/**
	 * Divides the physical row count of the display mode by the height of the logical bounds. A
	 * 2160-row mode with 1080-row bounds gives 2.0; an unscaled screen gives 1.0.
	 */
	public static double getScaleFactor(GraphicsDevice screen)
	{
		double trueHorizontalLines = screen.getDisplayMode().getHeight();
		double scaledHorizontalLines = screen.getDefaultConfiguration().getBounds().getHeight();
		double dpiScaleFactor = trueHorizontalLines / scaledHorizontalLines;
		return dpiScaleFactor;
	}

	public static void centerOnParent(Window window, Window parent)
	{
		window.setLocationRelativeTo(parent);
	}

	/**
	 * The dialog's parent, which may be null, picks the screen.
	 */
	public static void centerOnScreen(JDialog window)
	{
		centerOnScreen(window, window.getParent());
	}

	public static void centerOnScreen(Window window, Container parent)
	{
		GraphicsDevice screen;
		if (parent != null)
			screen = parent.getGraphicsConfiguration().getDevice();
		else
			screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		Dimension windowSize = window.getSize();
		Dimension screenSize = screen.getDefaultConfiguration().getBounds().getSize();
		Point p = screen.getDefaultConfiguration().getBounds().getLocation();
		// Compound assignment truncates the double sum to int: a screen at x 0 that is 1920 wide,
		// with a window 601 wide, gives 659.5, stored as 659.
		p.x += (screenSize.getWidth() - windowSize.getWidth()) / 2.0;
		p.y += (screenSize.getHeight() - windowSize.getHeight()) / 2.0;
		window.setLocation(p);
		adjustIfOffscreen(screen, window);
	}


	/**
	 * Bottom and right are clamped before top and left, so a window larger than the screen ends up
	 * pinned to the top-left. With bounds y 0, height 1080 and a window 1200 high at y 100, y
	 * becomes -120 and then 0. A null screen means the default device.
	 */
	static void adjustIfOffscreen(GraphicsDevice screen, Window window)
	{
		// adjust the location if the window is placed off-screen
		Dimension windowSize = window.getSize();
		Point p = window.getLocation();
		if (screen == null)
			screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		Rectangle gcBounds = screen.getDefaultConfiguration().getBounds();
		if (p.y + windowSize.height > gcBounds.y + gcBounds.height)
		{
			p.y = gcBounds.y+gcBounds.height - windowSize.height;
		}
		if (p.y < gcBounds.y)
		{
			p.y = gcBounds.y;
		}
		if (p.x + windowSize.width > gcBounds.x + gcBounds.width)
		{
			p.x = gcBounds.x+gcBounds.width - windowSize.width;
		}
		if (p.x < gcBounds.x)
		{
			p.x = gcBounds.x;
		}
		window.setLocation(p);
	}
}

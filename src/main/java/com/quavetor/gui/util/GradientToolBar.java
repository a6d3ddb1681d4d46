/*
 * A horizontal tool bar with an etched border. When opaque, it paints its own background as a
 * vertical gradient from the first colour at the top to the second at the bottom. When not opaque,
 * it paints as usual.
 */
package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class GradientToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static fields are set before any instance exists, so COLORS_NEW is already filled when this
	 * field takes it.
	 */
	private final Color[] mColors = COLORS_NEW;
	
	public final static Color[] COLORS_OLD = {new Color(240, 240, 240), new Color(192,192,192)};
	public final static Color[] COLORS_NEW = {new Color(255, 255, 255), new Color(231, 231, 231)};

	
	public GradientToolBar(String name)
	{
		super(name, HORIZONTAL);
		setBorder(new EtchedBorder());
	}
	
	public GradientToolBar(String name, LayoutManager layout)
	{
		this(name);
		setLayout(layout);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (!isOpaque())
		{
			super.paintComponent(g);
			return;
		}

		// super.paintComponent is skipped here, so the gradient takes the place of the UI
		// delegate's background fill.
		paintBackground((Graphics2D)g);
	}

	private void paintBackground(Graphics2D g2d)
	{
		int w = getWidth();
		int h = getHeight ();
		// The gradient runs from y 0 to the full height, so each row of pixels has one colour,
		// from mColors[0] at the top to mColors[1] at the bottom.
		GradientPaint gp = new GradientPaint	(0, 0, mColors[0], 0, h, mColors[1]);
		g2d.setPaint(gp);
		g2d.fillRect(0, 0, w, h);
	}
}

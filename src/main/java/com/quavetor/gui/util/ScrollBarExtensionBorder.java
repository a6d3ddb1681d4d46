/*
 * Border with zero insets that fills a strip along the right edge of the component in a track
 * colour, with rounded top-right and bottom-right corners. Colour, corner radius and strip width
 * come either from the look-and-feel defaults or from the constructor arguments. Because the
 * border takes no space, the strip is drawn over the component's own area.
 */
package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class ScrollBarExtensionBorder implements Border
{
	/**
	 * A single Insets instance goes to every caller, so a caller that changes it changes it for
	 * later calls too.
	 */
	private Insets mInsets = new Insets(0,0,0,0);
	private int mCornerRadius;
	private int mScrollTrackWidth;
	private Color mTrackColor;

	public ScrollBarExtensionBorder()
	{
		this(UIManager.getColor("ScrollBar.track"), UIManager.getInt("RoundedPanel.cornerRadius"), UIManager.getInt("ScrollBar.extension.width"));
	}

	public ScrollBarExtensionBorder(int cornerRadius, int scrollTrackWidth)
	{
		this(UIManager.getColor("ScrollBar.track"), cornerRadius, scrollTrackWidth);
	}

	public ScrollBarExtensionBorder(Color trackColor, int cornerRadius, int scrollTrackWidth)
	{
		mTrackColor = trackColor;
		mCornerRadius = cornerRadius;
		mScrollTrackWidth = scrollTrackWidth;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The graphics copy keeps the antialiasing hint and colour from reaching the caller's
		// context, and it is disposed after the fill.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(mTrackColor);
		// The strip occupies the last mScrollTrackWidth pixels of the width, measured from the
		// graphics origin.
		Shape scrollTrack = createCustomRoundedRectangleOnRightSide(width - mScrollTrackWidth, 0, mScrollTrackWidth, height, mCornerRadius);
		g2d.fill(scrollTrack);
		g2d.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		return mInsets;
	}

	@Override
	public boolean isBorderOpaque()
	{
		return true;
	}

	/**
	 * Each rounded corner is a quadratic curve whose control point is the square corner itself and
	 * that spans radius/2 on each side. A radius of 10 gives 5-pixel curves, and an odd radius
	 * rounds down. The left edge stays square.
	 */
	private Shape createCustomRoundedRectangleOnRightSide(int x, int y, int width, int height, int radius)
	{
		Path2D path = new Path2D.Double();
		path.moveTo(x, y);
		int radiusOn2 = radius/2;
		path.lineTo(x + width - radiusOn2, y);
		path.quadTo(x + width, y, x + width, y + radiusOn2);
		path.lineTo(x + width, y + height - radiusOn2);
		path.quadTo(x + width, y + height, x + width - radiusOn2, y + height);
		path.lineTo(x, y + height);
		path.closePath();
		return path;
	}
}

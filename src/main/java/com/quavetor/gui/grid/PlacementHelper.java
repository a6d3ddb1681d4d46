/*
 * Builds the transform that places a source area onto a destination rectangle, either as a plain
 * translation or rotated three quarter turns. It converts points, rectangles, mouse events and
 * arrow keys between the destination and source frames. The rotated setup matches the one
 * GridViewTreeHandler.paint uses.
 */
package com.quavetor.gui.grid;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class PlacementHelper
{
	private static final double PI_3_2 = 3 * Math.PI / 2;
	
	private AffineTransform mTransform;
	private ExtentRectangle mDestination;
	private boolean mRotated;

	public PlacementHelper(Rectangle destination, boolean rotated)
	{
		mDestination = new ExtentRectangle(destination);
		mRotated = rotated;

		mTransform = new AffineTransform();

		// Rotated, source (0,0) lands at the destination's bottom-left, source x runs upward and
		// source y runs right.
		if(mRotated)
		{
			int xMid = destination.width / 2;
			int yMid = destination.height / 2;

			mTransform.translate(destination.x + xMid, destination.y + yMid);
			mTransform.rotate(PI_3_2);
			mTransform.translate(-yMid, -xMid); // horz view rotated is drawn from left to right, down-to-up
		}
		else
		{
			mTransform.translate(destination.x, destination.y);
		}
	}

	public AffineTransform getTransform()
	{
		return mTransform;
	}
	
	/**
	 * Returns (0,0) if the transform cannot be inverted.
	 */
	public Point invert(Point p)
	{
		try
		{
			return (Point)mTransform.inverseTransform(p, new Point());
		}
		catch(NoninvertibleTransformException e)
		{
			System.err.println("Shouldn't be possible!");
			e.printStackTrace();
			return new Point(0, 0);
		}
	}

	public Point place(Point p)
	{
		return (Point)mTransform.transform(p, new Point());
	}

	/**
	 * Transforms two corner points and rebuilds a rectangle from them, so the result stays
	 * axis-aligned after rotation.
	 */
	public Rectangle place(Rectangle r)
	{
		ExtentRectangle src = new ExtentRectangle(r);

		java.awt.Point p0_ = place(src.getP0());
		java.awt.Point p1_ = place(src.getP1());

		return new ExtentRectangle(p0_, p1_);
	}

	/**
	 * Builds a new event with the same details but coordinates in the source frame; the event
	 * source must be a Component.
	 */
	public MouseEvent invert(MouseEvent e)
	{
		Point pOriginal = invert(e.getPoint());
		
		return new MouseEvent((Component)e.getSource(),
				e.getID(),
				e.getWhen(),
				e.getModifiersEx(),
				pOriginal.x,
				pOriginal.y,
				e.getClickCount(),
				e.isPopupTrigger(),
				e.getButton());
	}
	
	/**
	 * The source area is the destination with width and height swapped when rotated, anchored at
	 * (0,0).
	 */
	public Rectangle getSourceBounds()
	{
		int sourceWidth = mRotated ? mDestination.height : mDestination.width;
		int sourceHeight = mRotated ? mDestination.width : mDestination.height;
		return new Rectangle(0, 0, sourceWidth, sourceHeight);
	}

	/**
	 * Changes the key code of the given event itself and returns that same event. Screen left maps
	 * to source up, right to down, up to right and down to left, following the rotated axes.
	 */
	public KeyEvent invert(KeyEvent e)
	{
		if(mRotated)
		{
			switch(e.getKeyCode())
			{
			case KeyEvent.VK_LEFT:
				e.setKeyCode(KeyEvent.VK_UP);
				break;
			case KeyEvent.VK_RIGHT:
				e.setKeyCode(KeyEvent.VK_DOWN);
				break;
			case KeyEvent.VK_UP:
				e.setKeyCode(KeyEvent.VK_RIGHT);
				break;
			case KeyEvent.VK_DOWN:
				e.setKeyCode(KeyEvent.VK_LEFT);
				break;

			case KeyEvent.VK_KP_DOWN:
				e.setKeyCode(KeyEvent.VK_KP_LEFT);
				break;
			case KeyEvent.VK_KP_UP:
				e.setKeyCode(KeyEvent.VK_KP_RIGHT);
				break;
			case KeyEvent.VK_KP_RIGHT:
				e.setKeyCode(KeyEvent.VK_KP_DOWN);
				break;
			case KeyEvent.VK_KP_LEFT:
				e.setKeyCode(KeyEvent.VK_KP_UP);
				break;

			}

		}

		return e;
	}
}

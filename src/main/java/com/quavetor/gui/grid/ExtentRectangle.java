package com.quavetor.gui.grid;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Rectangle that can be set from two corner points given in any order. Its stored bounds are
 * normalized, so width and height are never negative.
 */
public class ExtentRectangle extends Rectangle
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new <code>ExtentRectangle</code>, initialized to extents (0, 0) -> (0, 0).
     */
    public ExtentRectangle()
    {

    }

    /**
     * Constructs a new <code>ExtentRectangle</code>, initialized to extents (x0, y0) -> (x1, y1).
     * 
     * @param x0 The x-coordinate of the starting point for the extents of this <code>ExtentRectangle</code>.
     * @param y0 The y-coordinate of the starting point for the extents of this <code>ExtentRectangle</code>.
     * @param x1 The x-coordinate of the ending point for the extents of this <code>ExtentRectangle</code>.
     * @param y1 The y-coordinate of the ending point for the extents of this <code>ExtentRectangle</code>.
     */
    public ExtentRectangle(int x0, int y0, int x1, int y1)
    {
        setExtents(x0, y0, x1, y1);
    }

    /**
     * Constructs a new <code>ExtentRectangle</code>, initialized to extents p0 -> p1.
     * 
     * @param p0 The starting point for the extents of this <code>ExtentRectangle</code>.
     * @param p1 The ending point for the extents of this <code>ExtentRectangle</code>.
     */
    public ExtentRectangle(Point p0, Point p1)
    {
        setExtents(p0, p1);
    }

    /**
     * Constructs a new <code>ExtentRectangle</code>, initialized to have the same bounds as the source
     * <code>Rectangle</code>.
     * 
     * @param src The <code>Rectangle</code> to duplicate.
     */
    public ExtentRectangle(Rectangle src)
    {
        super(src);
    }

    /**
     * Sets the extents of this <code>ExtentRectangle</code>, based on the supplied starting and ending points.
     * <code>setExtents(p0, p1)</code> is equivalent to <code>setExtents(p0.x, p0.y, p1.x, p1.y)</code>.
     * 
     * @param p0 The starting point for the extents of this <code>ExtentRectangle</code>.
     * @param p1 The ending point for the extents of this <code>ExtentRectangle</code>.
     */
    private void setExtents(Point p0, Point p1)
    {
        setExtents(p0.x, p0.y, p1.x, p1.y);
    }

    public void setExtents(int x0, int y0, int x1, int y1)
    {
        // Reversed points are normalized. Extents (10, 5) -> (4, 8) give x 4, y 5, width 6 and
        // height 3.
        setBounds(Math.min(x0, x1), // x
                Math.min(y0, y1), // y
                Math.abs(x1 - x0), // width
                Math.abs(y1 - y0)); // height
    }

    /**
     * Returns the ending point for the extents of this <code>ExtentRectangle</code>.
     * 
     * @return The ending point for the extents of this <code>ExtentRectangle</code>.
     */
    public Point getP1()
    {
        // This is the maximum corner of the normalized bounds, which may differ from the p1 passed
        // in.
        return new Point(x + width, y + height);
    }

    /**
     * Returns the starting point for the extents of this <code>ExtentRectangle</code>.
     * 
     * @return The starting point for the extents of this <code>ExtentRectangle</code>.
     */
    public Point getP0()
    {
        // This is the minimum corner of the normalized bounds, which may differ from the p0 passed
        // in.
        return new Point(x, y);
    }

    /**
     * Returns the corner point for the extents of this <code>ExtentRectangle</code>.
     * 
     * @return The corner point for the extents of this <code>ExtentRectangle</code>.
     */
    public Point getP01()
    {
        // The corner at minimum x and maximum y.
        return new Point(x, y + height);
    }

    /**
     * Returns the corner point for the extents of this <code>ExtentRectangle</code>.
     * 
     * @return The corner point for the extents of this <code>ExtentRectangle</code>.
     */
    public Point getP10()
    {
        // The corner at maximum x and minimum y.
        return new Point(x + width, y);
    }
}

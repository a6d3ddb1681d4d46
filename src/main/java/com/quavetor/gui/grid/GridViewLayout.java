/*
 * Holds the grid view's geometry: split positions, scroll bar width, axis arrangement, the
 * rectangle of each screen region, row sizing, scroll offsets and tree colours. The handlers in
 * this package read the fields directly; this class computes no layout of its own and validates
 * nothing.
 */
package com.quavetor.gui.grid;

import java.awt.Color;

public class GridViewLayout
{
    /**
     * The horizontal and vertical constants share the values 0 and 1, so an arrangement value only
     * has meaning with the field it is stored in. The corner handler recomputes its layout only
     * for ARRANGE_LEFT.
     */
    public static final int ARRANGE_LEFT = 0;
    public static final int ARRANGE_RIGHT = 1;
    public static final int ARRANGE_TOP = 0;
    public static final int ARRANGE_BOTTOM = 1;
    
    protected static final int PADDING = 0;

    private int mXSplit;
    private int mYSplit;
    protected int mScrollWidth;
    
    protected ExtentRectangle mCornerBounds;
    protected ExtentRectangle mVerticalScrollBounds;
    protected ExtentRectangle mHorizontalScrollBounds;
    protected ExtentRectangle mHorizontalTreeBounds;
    protected ExtentRectangle mVerticalTreeBounds;
    protected ExtentRectangle mGridBounds;
    protected ExtentRectangle mStatusBarBounds;

    /**
     * Row height serves both as the square cell size and as the corner's inner spacing; major
     * spacing is the corner's outer margin.
     */
    protected int mRowHeight;
    protected int mRowPadding;
    protected int mRowMajorSpacing;
    protected int mRowMinorSpacing;
    protected int mRowIndent;

    /**
     * Scroll offsets are subtracted from row locations when painting and added to mouse positions
     * when hit-testing.
     */
    protected int mHorizontalScrollOffset;
    protected int mVerticalScrollOffset;
        
    protected Color mExpanderOuterColor;
    protected Color mExpanderInnerColor;
    protected Color mTreeLineColor;
    
    protected int mHorizontalArrangement;
    protected int mVerticalArrangement;

    
    
    public GridViewLayout(int aXSplit, int aYSplit, int aScrollWidth, int aHorizontalArrangement, int aVericalArrangement)
    {
        setXSplit(aXSplit);
        setYSplit(aYSplit);
        mScrollWidth = aScrollWidth;
        
        mHorizontalArrangement = aHorizontalArrangement;
        mVerticalArrangement = aVericalArrangement;

        // Every region starts as an empty rectangle at the origin.
        mCornerBounds = new ExtentRectangle();
        mVerticalScrollBounds = new ExtentRectangle();
        mHorizontalScrollBounds = new ExtentRectangle();
        mHorizontalTreeBounds = new ExtentRectangle();
        mVerticalTreeBounds = new ExtentRectangle();
        mGridBounds = new ExtentRectangle();
        mStatusBarBounds = new ExtentRectangle();
    }

    public void setRowProperties(int aRowSize, int aRowPadding, int aMajorSpacing,
            int aMinorSpacing, int aIndent)
    {
        mRowHeight = aRowSize;
        mRowPadding = aRowPadding;
        mRowMajorSpacing = aMajorSpacing;
        mRowMinorSpacing = aMinorSpacing;
        mRowIndent = aIndent;
    }

    public int getXSplit()
    {
        return mXSplit;
    }

    public void setXSplit(int aXSplit)
    {
        mXSplit = aXSplit;
    }

    public int getYSplit()
    {
        return mYSplit;
    }

    public void setYSplit(int aYSplit)
    {
        mYSplit = aYSplit;
    }
}
